/*
 * Shows, updates and closes one scan progress dialog from any thread, through a Handler built in
 * onCreate and a static self reference. Each public wrapper packs its arguments into a Message and
 * sends it to that handler. The handler calls back the matching Internal method on its own thread.
 * The progress values and title travel in a Bundle under the keys progressMax, progressCur and
 * TxtTitle. All Internal methods share mScanProgressDialog, so a show message must be handled
 * before any update or close. Closing also opens MAAntiVirusScreen on tab 0.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

public class MASafeGuard extends Application {

	private ProgressDialog mScanProgressDialog;
	private MAScanProgressPanel hMAUIMsgHandler;
	/**
	 * Set in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static MASafeGuard instance;

	public static MASafeGuard getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The Handler's no-argument constructor binds to the calling thread's Looper, and
		// Application.onCreate runs on the main thread, so every Internal method runs on the UI
		// thread.
		hMAUIMsgHandler = new MAScanProgressPanel(this); // MAScanProgressPanel类继承自Handler
		Log.i("com.calbelia.CalbeLiaForJiangMin","Create Application MASafeGuard");
	}
	
	//MA create Scan Progress wrapper
	public void toShowScanProgressDialog(Activity ctx, String strTitle, int maxProgress, int curProgress)
    {
    	Message msg=new Message();
    	msg.what=MAScanProgressPanel.MA_SCAN_CREATE_PROGRESS;
    	Bundle b = new Bundle();// 存放数据
    	
    	b.putInt("progressMax", maxProgress);
		b.putInt("progressCur", curProgress);
		b.putString("TxtTitle", strTitle);
		// The Activity goes in obj rather than the Bundle because the handler needs the live
		// object to build the dialog, and it casts it back from there.
		msg.obj = ctx;
		msg.setData(b);
    	hMAUIMsgHandler.sendMessage(msg);
    }
	
	//MA create Scan Progress Internal
	public void toShowScanProgressDialogInternal(Activity ctx, String strTitle, int maxProgress, int curProgress)
    {
		// Each show overwrites the field, so later update and close calls act on the newest dialog
		// only.
		mScanProgressDialog = new ProgressDialog(ctx);
		mScanProgressDialog.setIcon(R.drawable.scanpkgs);
		mScanProgressDialog.setTitle(strTitle);
		mScanProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mScanProgressDialog.setMax(maxProgress);// 设置最大进度
		mScanProgressDialog.setProgress(curProgress);// 设置进度条的初始进度
		mScanProgressDialog.setButton(this.getText(R.string.ma_Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						// The static instance serves as the Context for the package manager lookup
						// inside the anonymous listener.
						MAPkgManager.getMAPkgManager(MASafeGuard.instance).CancelScanning();
					}
				});
		mScanProgressDialog.show();
    }
	//MA update Scan Progress wrapper
	public void toUpdateScanProgressDialog(String strTitle, int maxProgress, int curProgress)
    {
    	Message msg=new Message();
    	msg.what=MAScanProgressPanel.MA_SCAN_UPDATE_PROGRESS;
    	Bundle b = new Bundle();// 存放数据
		b.putInt("progressMax", maxProgress);
		b.putInt("progressCur", curProgress);
		b.putString("TxtTitle", strTitle);
		msg.setData(b);
    	hMAUIMsgHandler.sendMessage(msg);
    }
	
	//MA update Scan Progress Internal
	public void toUpdateScanProgressDialogInternal(String strTitle, int maxProgress, int curProgress)
    {
		// Only the icon, title and progress change here; the max set at show time stays in force.
		mScanProgressDialog.setIcon(R.drawable.scanpkgs);
		mScanProgressDialog.setTitle(strTitle);
		mScanProgressDialog.setProgress(curProgress);

		// Logs the thread id so you can check that updates run on the handler's thread.
		Log.i("Mobile Ann Safeguard toUpdateScanProgressDialogInternal curent thread: ", String.valueOf(Thread.currentThread().getId()));
    }

	//MA close Scan Progress wrapper
	public void toCloseScanProgressDialog()
    {
    	Message msg = new Message();
    	msg.what=MAScanProgressPanel.MA_SCAN_CLOSE_PROGRESS;
    	hMAUIMsgHandler.sendMessage(msg);
    }
	
	//MA close Scan Progress Internal
	public void toCloseScanProgressDialogInternal()
    {
		mScanProgressDialog.dismiss();

		Intent intnt =  new Intent(MASafeGuard.this,
				MAAntiVirusScreen.class);
		intnt.putExtra("tabIdx", 0);
		// The Intent is new here, so the flag is never set yet. FLAG_ACTIVITY_NEW_TASK is required
		// when an Application Context, not an Activity, starts an Activity.
		if(0 == (intnt.getFlags() &  Intent.FLAG_ACTIVITY_NEW_TASK)){
			intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		startActivity(intnt);
    }	
}
