package com.calbelia.CalbeLiaForJiangMin;

/**
 * Weather lookup, started by MATools.onWhetherSearch.
 */
public class MAWhetherSearch extends MAActivity {
}
