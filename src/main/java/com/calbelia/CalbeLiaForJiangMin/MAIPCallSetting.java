/*
 * Screen with two radio buttons that set the call filter status in MASMSDbHelper to style 2 with
 * status 1 or style 2 with status 0. onStart reads the stored status and selects the matching
 * button only when its style is 2.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.RadioGroup;

public class MAIPCallSetting extends Activity implements
		RadioGroup.OnCheckedChangeListener {
	
	private RadioGroup mRadioGroup;
	private MASMSFilter.CallFilterEngStatus stus;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) // 横屏
		{

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) // 竖屏
		{

		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.maipcallsetting);	
			
	}

	@Override
	public void onStart() {
		super.onStart();
				
		stus = MASMSDbHelper.getDBHelper(this)
		.getCallFilterStatus();
		
		mRadioGroup = (RadioGroup) findViewById(R.id.rdgpIPCallSetting);
		mRadioGroup.setOnCheckedChangeListener(this);
		
		// For any other style both buttons stay unchecked. The listener is attached before
		// check(), so restoring a selection also fires onCheckedChanged, which rewrites the same
		// style and status together with the fixed values 0, 0, 23, 59.
		if(stus.style == 2 )
		{		
			if(stus.status == 1)
			{
				mRadioGroup.check(R.id.rdOpenIPCall);
			}
			else if(stus.status == 0)
			{
				mRadioGroup.check(R.id.rdEndIPCall);
			}
			
		}
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rdOpenIPCall) {
			
			// Both branches write style 2 with the same fixed trailing values and differ only in
			// status, then re-read stus so it matches the table.
			MASMSDbHelper.getDBHelper(this).updateCallFilterStatusTable(2, 1, 0, 0, 23, 59);
			stus = MASMSDbHelper.getDBHelper(this)
			.getCallFilterStatus();

		} else if (checkedId == R.id.rdEndIPCall) {
			
			MASMSDbHelper.getDBHelper(this).updateCallFilterStatusTable(2, 0, 0, 0, 23, 59); 
			stus = MASMSDbHelper.getDBHelper(this)
			.getCallFilterStatus();
		}

	}
}
