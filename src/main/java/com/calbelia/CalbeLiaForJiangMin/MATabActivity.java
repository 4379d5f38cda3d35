/*
 * Adds AddMATab to TabActivity so subclasses can add an activity-backed tab in one call.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

public class MATabActivity extends TabActivity {

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			;
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			;
	} // void onConfigurationChanged(Configuration newConfig)
	
   	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
    }

	/**
	 * Builds a tab spec on this activity's TabHost from the tag, indicator text and icon, with the
	 * Intent's activity as content, adds it and returns the spec.
	 */
	public TabHost.TabSpec AddMATab(String strTag, Drawable drawable, String strText, Intent it){
		TabHost tabHost = getTabHost();
		TabHost.TabSpec tbs = tabHost.newTabSpec(strTag);
		tbs.setIndicator(strText, drawable);
		tbs.setContent(it);
		tabHost.addTab(tbs);
		return tbs;
	}
}
