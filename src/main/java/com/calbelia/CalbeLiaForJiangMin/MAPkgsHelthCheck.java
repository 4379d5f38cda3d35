/*
 * Screen with a single button that starts a scan of every installed package through the
 * MAPkgManager singleton.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MAPkgsHelthCheck extends Activity {

	private Button  mBtnHelthCheck ;
	MAPkgsHelthCheck me ;

	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
	        {

	        }
	        else if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
	        {
	        }
	    }
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        me = this ;
	        setContentView(R.layout.mapkghelthcheck);
	        mBtnHelthCheck = (Button) findViewById(R.id.btnHelthCheckDo);
	        mBtnHelthCheck.setOnClickListener(new Button.OnClickListener (){

				@Override
				public void onClick(View v) {
					
					// Passes the activity both as the context for getting the manager and as the
					// second argument of scanAllInstalledPackage.
					MAPkgManager.getMAPkgManager(me).scanAllInstalledPackage(true,me);
				}
	        });
	 
	    }

	
	
	
}
