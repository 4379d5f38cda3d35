/*
 * Settings screen whose checkboxes save scan options through MASMSDbHelper under setting ids 1, 2
 * and 3, plus a task-manager flag in MAGlobolSettings. onCreate loads setting 2 into scanStatus,
 * hides the scheduled-scan checkbox and its time button, sets each box from stored values and
 * registers listeners. The time button opens a TimePickerDialog through showDialog. The picked
 * time is stored for setting 2, and scanStatus is then re-read.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TimePicker;

public class MAVirusScanSetting extends Activity implements OnCheckedChangeListener{
	@Override
	public void	onConfigurationChanged (Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		
		if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			int orientation = this.getResources().getConfiguration().orientation;
		}
	}

	CheckBox mChkInterruptGeli;
	CheckBox mChkScanAfterPkgInstalled;
	CheckBox mChkOpenAsTime;
	CheckBox mChkTaskMgrShowOnTop;
	Button btnScanAsTime;
	/**
	 * Cached row for setting 2: status plus two hour/minute pairs (tmBH:tmBM and tmEH:tmEM).
	 * Toggles and dialogs read it.
	 */
	private MASMSFilter.FilterEngStatus scanStatus;
	MAVirusScanSetting activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.antivirussetting);
		
		scanStatus = MASMSDbHelper.getDBHelper(this).getScanSettingStatus(2);
		
		btnScanAsTime = (Button)this.findViewById(R.id.btnScanSettingAsTime);
		mChkInterruptGeli = (CheckBox)findViewById(R.id.chkInterruptGeli);
		mChkScanAfterPkgInstalled = (CheckBox)findViewById(R.id.chkScanAfterPkgInstalled);
		mChkOpenAsTime = (CheckBox)findViewById(R.id.chkScanSettingAsTime);
		mChkTaskMgrShowOnTop =(CheckBox)findViewById(R.id.chkTaskMgrShowOnTop);
		
		mChkOpenAsTime.setVisibility(View.GONE);
		btnScanAsTime.setVisibility(View.GONE);
		
		// The time button is usable only when the stored status is 1.
		btnScanAsTime.setEnabled(scanStatus.status == 1);
		// Listeners are attached before the setChecked calls below. Any call that changes a box's
		// state runs onCheckedChanged and writes that same value back.
		mChkInterruptGeli.setOnCheckedChangeListener(this);
		mChkOpenAsTime.setOnCheckedChangeListener(this);
		mChkScanAfterPkgInstalled.setOnCheckedChangeListener(this);
		mChkTaskMgrShowOnTop.setOnCheckedChangeListener(this);
		
		
		btnScanAsTime.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID_BEGIN);
			}
		});
		
		if(MASMSDbHelper.getDBHelper(this).isGeliPkgs()){
			mChkInterruptGeli.setChecked(true);
		}else
		{
			mChkInterruptGeli.setChecked(false);
		}
		
		if(MASMSDbHelper.getDBHelper(this).isScanAfterPkgInstalled()){
			mChkScanAfterPkgInstalled.setChecked(true);
		}
		else{
			mChkScanAfterPkgInstalled.setChecked(false);
		}
		
		if(scanStatus.status == 1){
			mChkOpenAsTime.setChecked(true);
		}
		else{
			mChkOpenAsTime.setChecked(false);
		}
		
		
		// Any nonzero stored value counts as on.
		if(!(MAGlobolSettings.GetShowTaskMgrOnTop() == 0))
		{
			mChkTaskMgrShowOnTop.setChecked(true);
		}
		else
		{
			mChkTaskMgrShowOnTop.setChecked(false);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == mChkOpenAsTime){
			// Only the on/off status changes here; the cached times are written back unchanged.
			MASMSDbHelper.getDBHelper(this).updateScanSettingStatusTable(2, isChecked?1:0, scanStatus.tmBH,scanStatus.tmBM,scanStatus.tmEH,scanStatus.tmEM);
			btnScanAsTime.setEnabled(isChecked);
		}
		else if(buttonView == mChkInterruptGeli){
			// Settings 1 and 3 are always stored with a whole-day window of 0:00 to 23:59.
			MASMSDbHelper.getDBHelper(this).updateScanSettingStatusTable(1, isChecked?1:0, 0,0,23,59);
		}
		else if(buttonView == mChkScanAfterPkgInstalled)
		{
			MASMSDbHelper.getDBHelper(this).updateScanSettingStatusTable(3, isChecked?1:0, 0,0,23,59);
		}
		else if(buttonView == mChkTaskMgrShowOnTop)
		{
			MAGlobolSettings.SetShowTaskMgrOnTop(isChecked?1:0);
			// Reads the flag back after saving it, then shows or clears the task-manager
			// notification to match.
			if(!(MAGlobolSettings.GetShowTaskMgrOnTop() == 0))
				CalbeLiaNotification.getNotificationMng(activity).notifyTaskManagerIsRunning(true);
			else
				CalbeLiaNotification.getNotificationMng(activity).notifyTaskManagerIsRunning(false);
			
		}
		
	}
	
	class DlgScanAsTime extends Dialog   implements OnClickListener
	{
		
		Button bOk;
		Button bCancel;
		
		public DlgScanAsTime(Context context) {
			super(context);
		};

		public void ShowDlg()
		{
			
		}

		@Override
		public void onClick(View v) {
			
		}
		
	}
	
	/**
	 * Id passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	static final int TIME_DIALOG_ID_BEGIN = 0;
	private TimePickerDialog.OnTimeSetListener timeSetListener =
		 new TimePickerDialog.OnTimeSetListener() {
		 public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			 setTimeBegin(hourOfDay, minute);
			 
		 }
	 };
	 
	private void setTimeBegin(int hourOfDay, int minute) {
		// Keeps the first time pair, puts the picked time into the second pair and forces status
		// to 1. For example, picking 22:30 stores tmEH=22 and tmEM=30.
		MASMSDbHelper.getDBHelper(this).updateScanSettingStatusTable(2, 1, scanStatus.tmBH, scanStatus.tmBM, hourOfDay, minute);
		// Re-reading keeps later dialogs and toggles from writing stale times.
		scanStatus = MASMSDbHelper.getDBHelper(this).getScanSettingStatus(2);
	}
	
	@Override
	 protected Dialog onCreateDialog(int id) {
	     TimePickerDialog tpd = null;
	     switch (id) {
	     case TIME_DIALOG_ID_BEGIN:
	    	 // The activity's managed-dialog mechanism creates this once per id. It opens in
	    	 // 24-hour mode on the stored second time pair.
	    	 tpd = new TimePickerDialog(this, timeSetListener, scanStatus.tmEH, scanStatus.tmEM, true);
	         break;
	     }
	     return tpd;
	 }
	 
	@Override
	 protected void onPrepareDialog(int id, Dialog dialog) {
	     // Runs on every showing, so the reused picker is reset to the latest stored time.
	     switch (id) {
	     case TIME_DIALOG_ID_BEGIN:
	    	 	((TimePickerDialog) dialog).updateTime(scanStatus.tmEH, scanStatus.tmEM);
	         break;
	     }
	 }

}
