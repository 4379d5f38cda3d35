/*
 * Task manager tab screen with four tabs, added in a fixed order, each pairing a small drawable
 * and a string title with a list activity: MAAppInMemListView, MAAppRunningListView,
 * MAServiceRunningListView and MAPkgInstalledListView. The tag strings given to newTabSpec
 * identify the tabs.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

public class TaskMgrScreen extends TabActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		TabHost tabHost = getTabHost();
		
		Drawable drab1 = getResources().getDrawable(R.drawable.processsmall);
		// As the first tab added, this one is selected when the screen opens, so reordering the
		// addTab calls changes the starting tab.
		tabHost.addTab(tabHost.newTabSpec("tabAppInMem")
				.setIndicator(getResources().getString(R.string.ma_process_inmem), drab1)
				.setContent(new Intent(this, MAAppInMemListView.class)));
		
		Drawable drab2 = getResources().getDrawable(R.drawable.apprunningsmall);
		tabHost.addTab(tabHost.newTabSpec("tabAppRunning")
				.setIndicator(getResources().getString(R.string.ma_app_running), drab2)
				.setContent(new Intent(this, MAAppRunningListView.class)));
		
		Drawable drab3 = getResources().getDrawable(R.drawable.appservicesmall);
		tabHost.addTab(tabHost.newTabSpec("tabServiceRunning")
				.setIndicator(getResources().getString(R.string.ma_service_running), drab3)
				.setContent(new Intent(this, MAServiceRunningListView.class)));
		
		Drawable drab4 = getResources().getDrawable(R.drawable.packageesmall);
		tabHost.addTab(tabHost.newTabSpec("tabPackageInstalled")
				.setIndicator(getResources().getString(R.string.ma_pkg_installed), drab4)
				.setContent(new Intent(this, MAPkgInstalledListView.class)));
	}
	
}
