/*
 * Settings tab screen with three tabs, each hosting its own activity through an Intent:
 * MAVirusScanSetting, MAEgnSetting and MAInCallSetting. The icons of the last two tabs show
 * whether MASMSFilter reports its engine and in-call parts as running.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

public class SettingScreen extends TabActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		TabHost tabHost = getTabHost();
		
		Drawable drab0 = getResources().getDrawable(R.drawable.scanpkgssmall);
		tabHost.addTab(tabHost.newTabSpec("tabScanSetting")
				.setIndicator(getResources().getString(R.string.ma_pkg_scan_setting_title), drab0)
				.setContent(new Intent(this, MAVirusScanSetting.class)));
		
		Drawable drab1 = getResources().getDrawable(R.drawable.egnonsmall);
		// The "on" icon is the default and is swapped for the "off" one when isEngRunning is
		// false. It is read once in onCreate, so the icon does not change while the screen stays
		// open.
		if (!MASMSFilter.getMASmsFilter(this).isEngRunning())
		{
			drab1 = getResources().getDrawable(R.drawable.egnoffsmall);
		}
		
		tabHost.addTab(tabHost.newTabSpec("tabFilterSus")
				.setIndicator(getResources().getString(R.string.egnstatus), drab1)
				.setContent(new Intent(this, MAEgnSetting.class)));
		
		Drawable drab2 = getResources().getDrawable(R.drawable.selectedsmall1);
		// Same pattern for the in-call tab, using isInCallRunning.
		if (!MASMSFilter.getMASmsFilter(this).isInCallRunning())
		{
			drab2 = getResources().getDrawable(R.drawable.unselectedsmall1);
		}
		
		tabHost.addTab(tabHost.newTabSpec("tabInCallFilterSus")
				.setIndicator(getResources().getString(R.string.incallstatus), drab2)
				.setContent(new Intent(this, MAInCallSetting.class)));
	}
	
}
