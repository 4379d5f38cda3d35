package com.calbelia.CalbeLiaForJiangMin;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Two tabs, each run by its own activity: the package scan results and the MAGeliPkgListView list.
 */
public class MAAntiVirusScreen extends TabActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		/* TabHost will have Tabs */
		TabHost tabHost = this.getTabHost();		
		
		/* read the extras of the starting intent.*/
		Intent intent =  getIntent();		
		int tabIdx = intent.getIntExtra("tabIdx", 0);
		// Defaults to 0 when the extra is absent, and is forwarded unchanged to the scan result
		// list.
		int resultStyle = intent.getIntExtra("getResultStyle", 0);
				
		
			
		/* Tab for Scan Result*/
		// pass the result style on to the scan result list.
		Intent scanResultListIntent = new Intent(this, MAPkgScanResultList.class);
		scanResultListIntent.putExtra("getResultStyle", resultStyle);		
		TabHost.TabSpec tabSpec;
		tabSpec = tabHost.newTabSpec("tabPkgScanResult");
		Drawable dl=getResources().getDrawable(R.drawable.scanresultsmall);
		tabSpec.setIndicator(getResources().getString(R.string.ma_pkg_scan_result),dl);		
		tabSpec.setContent(scanResultListIntent);
		tabHost.addTab(tabSpec);
		
				
			    
		/* Tab for Geli Result*/	
	
		tabSpec = tabHost.newTabSpec("tabGeliqu");
		
		// setting Title and Icon for the Tab
		Drawable dg=getResources().getDrawable(R.drawable.geliqusmall);
		tabSpec.setIndicator(getResources().getString(R.string.ma_pkg_geli_title), dg);
				
				
		// This tab gets no extras from the starting intent.
		Intent geliListIntent = new Intent(this, MAGeliPkgListView.class);
		
		tabSpec.setContent(geliListIntent);
		tabHost.addTab(tabSpec);
		
	}
}
