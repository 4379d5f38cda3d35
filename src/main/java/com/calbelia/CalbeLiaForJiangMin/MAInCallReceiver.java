/*
 * Handles phone-state broadcasts. Each one is first forwarded to CalbeLiaService. When an incoming
 * number is present, a ringing state records the number in MAGlobolSettings. If MASMSFilter has
 * in-call filtering running and blocks that number, the call is ended through a reflected
 * getITelephony/endCall, the caller's name is looked up, and the call is logged and notified as
 * spam. An idle state can open MACallEndNotify for the recorded number, if the notify setting is 1
 * and the number is in neither the black nor the white list. The "phone2" service and
 * PHONE_STATE_2 broadcasts use the GSM slot; the default telephony service uses the CDMA slot.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

public class MAInCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The broadcast intent itself is sent on to CalbeLiaService and later reused as the
		// activity intent, so it still carries the original extras.
		intent.setClass(context, CalbeLiaService.class);
		// Added only when missing; the same intent may later start an activity from this
		// non-activity context.
		if( (intent.getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK) == 0 )
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.startService(intent);

    	
		String action = intent.getAction();
		// Each state change may also come without the number (Android 10 and later); the broadcast
		// that carries the number does the work.
		if (intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) == null)
			return;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if(TelephonyManager.ACTION_PHONE_STATE_CHANGED
				.equals(action)) 
		{	
			// Second SIM slot (GSM), if the device exposes one
			Object telephonyManager= context.getSystemService("phone2");
			// A "phone2" service, when present, is checked first through its own reflected call
			// state.
			if (null!=telephonyManager)
			{
				// The reflected result is unboxed directly as an Integer.
				int iState =  (Integer) (ReflectMethodInvoke.invoke(telephonyManager, "getCallState"));
				if(iState == TelephonyManager.CALL_STATE_RINGING)
				{
					Object iTelephony = ReflectMethodInvoke.invoke(telephonyManager, "getITelephony");
					String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE); 
					String strNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
					
					// Recorded before the block check so the idle branch can find it later.
					MAGlobolSettings.SetGSMCurrentPhone(strNumber);
					if(state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING))
					{	
						if(MASMSFilter.getMASmsFilter(context).isInCallRunning())
						{
							if(MASMSFilter.getMASmsFilter(context).isBlockNumber(strNumber))
							{
								// Cleared for a blocked call, so no end-of-call prompt follows it.
								MAGlobolSettings.SetGSMCurrentPhone("");
								ReflectMethodInvoke.invoke(iTelephony, "endCall");
								String names[] = MASMSFilter.getMASmsFilter(context).msfeGetNumbers( 1 );
								String strName = "";
								// Entries are stored as name/number pairs
								for ( int i = 0 ; null!=names && i<names.length; i++,i++){
									if(strNumber.equalsIgnoreCase(names[i + 1]))
									{
										strName = names[i];
										if ( strName.length() <= 0 ){
											strName = context.getResources().getString(R.string.ma_unknown_number);
										}
										break;
									}
								}
								MASMSDbHelper.getDBHelper(context).insertSpamIncall(strNumber, strName);
								CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamInCall( true, strNumber , strName );
							}
						}
					}
					// Returns so the default telephony handling below does not handle the same
					// ringing event again.
					return;
				}
				else if( TelephonyManager.CALL_STATE_IDLE == iState)
				{
					if( MAGlobolSettings.GetNotifyIncallBlock() == 1)
					{
						String strNumber = MAGlobolSettings.GetGSMCurrentPhone();
						if( strNumber.length() > 0 &&  !MASMSFilter.getMASmsFilter(context).isNumberInBlack(strNumber) && !MASMSFilter.getMASmsFilter(context).isNumberInWhite(strNumber) ) 
						{	
							// The broadcast intent is retargeted to the activity, keeping its
							// extras, with the recorded number added.
							intent.setClass(context, MACallEndNotify.class);
							intent.putExtra( "current-ringing-call", strNumber );
							if( (intent.getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK) == 0 )
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							MAGlobolSettings.SetGSMCurrentPhone( "" );
							return;
						}
					}
				}
			}
			// Reached when there is no "phone2" service, or when its state was neither ringing nor
			// an idle state that opened the prompt.
			telephonyManager= context.getSystemService(Context.TELEPHONY_SERVICE);

			Object iTelephony = ReflectMethodInvoke.invoke(telephonyManager, "getITelephony");
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			String strNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			if(state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING))
			{
				// Same ringing steps as the phone2 branch, recorded in the CDMA slot.
				MAGlobolSettings.SetCDMACurrentPhone(strNumber);
				if(MASMSFilter.getMASmsFilter(context).isInCallRunning())
				{
					if(MASMSFilter.getMASmsFilter(context).isBlockNumber(strNumber))
					{
						MAGlobolSettings.SetCDMACurrentPhone("");
						ReflectMethodInvoke.invoke(iTelephony, "endCall");
						String names[] = MASMSFilter.getMASmsFilter(context).msfeGetNumbers( 1 );
						String strName = "";
						for ( int i = 0 ; null!=names && i<names.length; i++,i++){
							if(strNumber.equalsIgnoreCase(names[i + 1]))
							{
								strName = names[i];
								if ( strName.length() <= 0 ){
									strName = context.getResources().getString(R.string.ma_unknown_number);
								}
								break;
							}
						}
						MASMSDbHelper.getDBHelper(context).insertSpamIncall(strNumber, strName);
						CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamInCall( true, strNumber , strName );
					}
				}
			}
			else if(state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE))
			{
				if( MAGlobolSettings.GetNotifyIncallBlock() == 1)
				{
					// Uses the number recorded at ringing rather than the intent's number; a
					// blocked call was cleared to empty and fails the length check.
					strNumber = MAGlobolSettings.GetCDMACurrentPhone();
					if( strNumber.length() > 0 &&  !MASMSFilter.getMASmsFilter(context).isNumberInBlack(strNumber) && !MASMSFilter.getMASmsFilter(context).isNumberInWhite(strNumber) ) 
					{	
						intent.setClass(context, MACallEndNotify.class);
						intent.putExtra( "current-ringing-call", strNumber );
						if( (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0 )
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						// Cleared so the next idle broadcast does not prompt for the same call
						// again.
						MAGlobolSettings.SetCDMACurrentPhone( "" );
					}
				}
			}
		}
		else if("android.intent.action.PHONE_STATE_2".equals(action))
		{
			// Broadcasts for the second slot: the same ringing and idle steps, using the "phone2"
			// service and the GSM slot.
			Object telephonyManager= context.getSystemService("phone2");
			Object iTelephony = ReflectMethodInvoke.invoke(telephonyManager, "getITelephony");
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			String strNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			if(state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING))
			{
				MAGlobolSettings.SetGSMCurrentPhone(strNumber);
				if(MASMSFilter.getMASmsFilter(context).isInCallRunning())
				{
					if(MASMSFilter.getMASmsFilter(context).isBlockNumber(strNumber))
					{
						MAGlobolSettings.SetGSMCurrentPhone("");
						ReflectMethodInvoke.invoke(iTelephony, "endCall");
						String names[] = MASMSFilter.getMASmsFilter(context).msfeGetNumbers( 1 );
						String strName = "";
						for ( int i = 0 ; null!=names && i<names.length; i++,i++){
							if(strNumber.equalsIgnoreCase(names[i + 1]))
							{
								strName = names[i];
								if ( strName.length() <= 0 ){
									strName = context.getResources().getString(R.string.ma_unknown_number);
								}
								break;
							}
						}
						MASMSDbHelper.getDBHelper(context).insertSpamIncall(strNumber, strName);
						CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamInCall( true, strNumber , strName );
					}
				}
			}
			else if(state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE))
			{
				if( MAGlobolSettings.GetNotifyIncallBlock() == 1)
				{
					// Reads the GSM number stored when this slot rang.
					strNumber = MAGlobolSettings.GetGSMCurrentPhone();
					if( strNumber.length() > 0 &&  !MASMSFilter.getMASmsFilter(context).isNumberInBlack(strNumber) && !MASMSFilter.getMASmsFilter(context).isNumberInWhite(strNumber) ) 
					{	
						intent.setClass(context, MACallEndNotify.class);
						intent.putExtra( "current-ringing-call", strNumber );
						if( (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0 )
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						MAGlobolSettings.SetGSMCurrentPhone( "" );
					}
				}
			}
		}
	}
}
