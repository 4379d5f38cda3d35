/*
 * A base activity that leaves its content to SubSetContentView, called from onCreate, and supplies
 * two title strings from resources.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

public class MAActivity extends Activity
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
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SubSetContentView();
	}

	/**
	 * Empty here, so without an override the activity sets no content view; it runs right after
	 * super.onCreate.
	 */
	protected void SubSetContentView()
	{
		
	}
	
	
	protected String get1stTitleText() 
	{
		return getResources().getString(R.string.app_name); 
	}


	protected String get2ndTitleText() 
	{
		return getResources().getString(R.string.ma_No1); 
	}
	
}
