/*
 * Sends every broadcast it receives on to the app's service. When the SMS filter schedule is
 * active and the broadcast is an incoming SMS, it joins the PDUs into one body and asks the filter
 * whether it is spam. For spam it aborts the ordered broadcast. When the part count reported by
 * the message equals the number of parts decoded, it also notifies and stores the message in the
 * spam database.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class MASMSReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The same intent is redirected, so the service receives this broadcast's action and
		// extras.
		intent.setClass(context, CalbeLiaService.class);

        if ((intent.getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK) == 0) 
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        context.startService(intent);
        
        String strAddr = "";
        String strBody = "";
    	int iMsgCount = 0;
    	int iActMsgCount = 0;

        // The schedule check comes first, so outside filter hours nothing is decoded.
        if(MASMSFilter.getMASmsFilter(context).isEngRunning() 
        		&& intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) 
        {

	        Bundle bundle = intent.getExtras();

	        Object messages[] = (Object[]) bundle.get("pdus");

	        // The "from" extra picks the decoder and defaults to GSM; a GSM or CDMA phone-type
	        // extra overrides it.
	        String strPhoneName = intent.getStringExtra("from");
	        int iPhoneType = intent.getIntExtra("phone", -1);

	        if(strPhoneName == null)
	        	strPhoneName = "GSM";

	        if(iPhoneType == TelephonyManager.PHONE_TYPE_GSM)
	        	strPhoneName = "GSM";

	        if(iPhoneType == TelephonyManager.PHONE_TYPE_CDMA)
	        	strPhoneName = "CDMA";

	        SmsMessageBridge[] smsMessage = new SmsMessageBridge [messages.length];

        	if(messages.length >= 1)
        	{
        		// concatenate the parts of a multipart message
        		for (int i = 0; i < messages.length; i++)
        		{
		        	if(messages[i] != null)
		        	{
			        	// A null PDU leaves its slot null, and that part is neither counted nor
			        	// added to the body.
			        	smsMessage[i] = SmsMessageBridge.getBridge(strPhoneName).createFromPdu((byte[])messages[i]);

			        	if(smsMessage[i] !=null)
			        	{
				        	// The reported part count and the address come from the last part
				        	// decoded; the body appends each part in arrival order.
				        	iMsgCount = smsMessage[i].getMsgCount();
				        	iActMsgCount++;
		
				        	if(smsMessage[i].getOriginatingAddress() != null)
				        	{
				        		strAddr = smsMessage[i].getOriginatingAddress();
				        	}
		
				        	if(smsMessage[i].getDisplayMessageBody() != null)
				        	{
				        		strBody += smsMessage[i].getDisplayMessageBody();
				        	}
			        	}
		        	}
        		}
	        
		        boolean  bSpam = MASMSFilter.getMASmsFilter(context).checkSpamSMS(strBody, strAddr);
		        
		        if(bSpam)
		        {
	    			// Stops lower-priority receivers from getting the SMS even when the message is
	    			// not stored below.
	    			abortBroadcast();

	    			// store only once every part of the message has arrived
	    			if(iMsgCount == iActMsgCount)
		        	{
		        		CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamSMS(true, strAddr, strBody);
		        		
		        		List<CalbeLiaSMSItem> filteredSMSEntitys = new ArrayList<CalbeLiaSMSItem>();

		    			CalbeLiaSMSItem filtersms = new CalbeLiaSMSItem();

		    			// The current time serves as both the id and the thread id.
		    			filtersms.setId(System.currentTimeMillis());
		    			filtersms.setThreadID(System.currentTimeMillis());

		    			filtersms.setFrom(strAddr);
		    			filtersms.setPerson("");
		    			filtersms.setDate(String.valueOf(System.currentTimeMillis()));
		    			// Protocol, status, SIM status, subject and service center are taken from
		    			// the first part only.
		    			filtersms.setProtocol(String.valueOf(smsMessage[0].getProtocolIdentifier()));
		    			filtersms.setRead(0);
		    			filtersms.setStatus(smsMessage[0].getStatus());
		    			filtersms.setType(String.valueOf(smsMessage[0].getStatusOnSim()));
		    			filtersms.setReplyPathPresent("");
		    			filtersms.setSubject(smsMessage[0].getPseudoSubject());
		    			
		    			filtersms.setBody(strBody);
		    			filtersms.setServiceCenter(smsMessage[0].getServiceCenterAddress());

		    			filteredSMSEntitys.add(filtersms);

		    			MASMSDbHelper.getDBHelper(context).insertSpamSMS(filteredSMSEntitys);
		    			
		    			filteredSMSEntitys.clear();
		        	}
		        }
        	}
        }
	}
}
