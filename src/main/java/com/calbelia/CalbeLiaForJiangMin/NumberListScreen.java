/*
 * Shows a tabbed screen with a black number list and a white number list, each tab hosting its own
 * activity started by an intent. The tabs are told apart by the tags "tabBlackNum" and
 * "tabWhiteNum".
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

public class NumberListScreen extends TabActivity {

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Reads the orientation from the resources' current configuration rather than from the
		// newConfig argument.
		Configuration newconfig = getResources().getConfiguration();
        if (newconfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	
        } else if (newconfig.orientation == Configuration.ORIENTATION_PORTRAIT){
        	
        }			
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TabHost tabHost = getTabHost();
		TabHost.TabSpec blackNumSpec;
		TabHost.TabSpec whiteNumSpec;

		Resources res = getResources();
		Drawable drab = res.getDrawable(R.drawable.onlinesmall);
		
		// Tabs appear in the order they are added, so the black number list is the first tab, at
		// index 0.
		blackNumSpec = tabHost.newTabSpec("tabBlackNum").setIndicator(
				res.getString(R.string.blacknumber_name),
				drab).setContent(
						new Intent(this, MABlackNumList.class));
		tabHost.addTab(blackNumSpec);

		Drawable drab2 = res.getDrawable(R.drawable.contactssmall);
		// Built the same way as the first tab, but with a contacts icon and the white number list
		// activity.
		whiteNumSpec = tabHost.newTabSpec("tabWhiteNum").setIndicator(
				res.getString(R.string.whitenumber_name),
				drab2).setContent(
						new Intent(this, MAWhiteNumList.class));
		tabHost.addTab(whiteNumSpec);
	}

}
