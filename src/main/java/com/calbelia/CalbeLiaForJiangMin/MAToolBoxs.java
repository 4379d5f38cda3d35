/*
 * A two-tab screen built on MATabActivity's TabHost: the MAWorld tab is added first, then the
 * MATools tab. Each tab hosts its activity through an Intent.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

public class MAToolBoxs extends MATabActivity {

   	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);

		TabHost tabHost = getTabHost();
	    Drawable drab = getResources().getDrawable(R.drawable.mobileannmainpagesmall);
		// TabHost shows the first tab added, so MAWorld is the tab visible on opening.
		tabHost.addTab(tabHost.newTabSpec("tabMAWorldPage")
			                    .setIndicator(getResources().getString(R.string.moanworld),drab)
			                    .setContent(new Intent(this, MAWorld.class)));
    	 
		drab = getResources().getDrawable(R.drawable.tip1);
		tabHost.addTab(tabHost.newTabSpec("tabMAToolsList")
			                    .setIndicator(getResources().getString(R.string.matoolsbox),drab)
			                    .setContent(new Intent(this, MATools.class)));    	 
	}
}
