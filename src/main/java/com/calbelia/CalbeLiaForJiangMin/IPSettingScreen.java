package com.calbelia.CalbeLiaForJiangMin;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Two tabs, each run by its own activity: the IP call settings and the IP number list. Tab tags
 * must be unique within the host.
 */
public class IPSettingScreen extends TabActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		/* TabHost will have Tabs */
		TabHost tabHost = this.getTabHost();		
		
		/* TabSpec used to create a new tab.
		 * By using TabSpec only we can able to configure
		 * the tab the way we want. */
		TabHost.TabSpec tabSpec;
		
			    
		/* Tab for CallFilterSus*/
		tabSpec = tabHost.newTabSpec("tabCallFilterSus");
		
		// setting Title and Icon for the Tab
		Drawable d=getResources().getDrawable(R.drawable.ipdialsmall);
		tabSpec.setIndicator(getResources().getString(R.string.ipcallstatus),d);
		
		
		// The TabHost starts this activity as the tab's content. Tabs appear in the order addTab
		// is called.
		tabSpec.setContent(new Intent(this, MAIPCallSetting.class));
		tabHost.addTab(tabSpec);
		
		
	/* Tab for IP number list*/
		tabSpec = tabHost.newTabSpec("tabIPNumberList");
		
		// setting Title and Icon for the Tab
		Drawable dl=getResources().getDrawable(R.drawable.journalsmall);
		tabSpec.setIndicator(getResources().getString(R.string.ipnumberlist), dl);
				
				
		tabSpec.setContent(new Intent(this, MAIPNumbers.class));
		tabHost.addTab(tabSpec);
		
		
	}
	
	
	
	/**
	 * Called only when the manifest lists orientation in configChanges. Otherwise the activity is
	 * recreated instead.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		//config change.
		super.onConfigurationChanged(newConfig);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			//横向
		}
		else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			//纵向
		}
		
	}
}
