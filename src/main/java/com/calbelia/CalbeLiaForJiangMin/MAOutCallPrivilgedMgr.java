/*
 * Declares an activity with no members of its own.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;

public class MAOutCallPrivilgedMgr extends Activity {
}
