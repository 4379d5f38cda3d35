package com.calbelia.CalbeLiaForJiangMin;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Two tabs, each run by its own activity: MAAboutDetails and MAUserLicence.
 */
public class MAAboutInfo extends TabActivity
{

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
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		/* TabHost will have Tabs */
		TabHost tabHost = this.getTabHost();		
		
		/* TabSpec used to create a new tab.
		 * By using TabSpec only we can able to configure
		 * the tab the way we want. */
		TabHost.TabSpec tabSpec;
		
		/* Tab for about details*/
		tabSpec = tabHost.newTabSpec("tabMAAboutDetails");
		
		// setting Title and Icon for the Tab
		Drawable d=getResources().getDrawable(R.drawable.mobileannsmall);
		tabSpec.setIndicator(getResources().getString(R.string.about_calbelia),d);
		
		
		Intent MAAboutDetailsIntent = new Intent(this, MAAboutDetails.class);
		tabSpec.setContent(MAAboutDetailsIntent);
		tabHost.addTab(tabSpec);
		
			    
		/* Tab for user licence*/
		tabSpec = tabHost.newTabSpec("tabMAUserlicence");
		
		// setting Title and Icon for the Tab
		Drawable dl=getResources().getDrawable(R.drawable.selectedsmall);
		// Tabs appear in the order addTab is called, so details come before the licence.
		tabSpec.setIndicator(getResources().getString(R.string.malicence), dl);
				
				
		Intent MAUserlicenceIntent = new Intent(this, MAUserLicence.class);
		tabSpec.setContent(MAUserlicenceIntent);
		tabHost.addTab(tabSpec);
		
		
	}
	
	
	
}
