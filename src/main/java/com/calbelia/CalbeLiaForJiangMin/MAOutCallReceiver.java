/*
 * Normalises the dialled number and keeps a pending-call mark in MASMSFilter so each number is
 * intercepted only once: a first dial is cancelled and sent to the chooser, and a repeat dial goes
 * through.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands every outgoing-call broadcast to CalbeLiaService. While IP calling runs it cancels
 * unmarked calls and opens MAOutCallManager.
 */
public class MAOutCallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClass(context, CalbeLiaService.class);
		// Starting an activity from a receiver context needs NEW_TASK; setting it here also covers
		// the later startActivity with this same intent.
		if((intent.getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK)==0){
			//no flag  NEW_TASK
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		};
		context.startService(intent);
		
		if( MASMSFilter.getMASmsFilter(context).isIPCallRunning() ){
			boolean bipphone = intent.getBooleanExtra("calbelia-android-ipphone", false);
			if( !bipphone ){
				
			
				// Turns a leading plus into 00 and then drops a 0086 country prefix; for example,
				// +8612345 becomes 12345.
				String strNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER).replaceFirst("\\+", "00").replaceFirst("\\+86", "");
				if (strNumber.startsWith("0086"))
					strNumber = strNumber.replaceFirst("0086", "");
									
				int iLen = MASMSDbHelper.getDBHelper(context).isIpNumber(strNumber);
				
				if( iLen > 0 ){
					strNumber = strNumber.substring( iLen );
				}
			
				if( !MASMSFilter.getMASmsFilter(context).hasPendingCall(strNumber) ) {					
					// Clearing the result data and aborting stops this call from being placed.
					setResultData(null);
					abortBroadcast();
					
					MASMSFilter.getMASmsFilter(context).addPendingCall(strNumber);
					intent.setClass(context, MAOutCallManager.class);
					intent.putExtra(Intent.EXTRA_PHONE_NUMBER, strNumber);
					if((intent.getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK)==0){
						//no flag  NEW_TASK
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					};
					context.startActivity(intent);
				}else{					
					MASMSFilter.getMASmsFilter(context).removePendingCall(strNumber);
				}
			}
		}
	}	
}
