/*
 * Watches the SMS content provider and moves spam out of it: the first call to
 * getMASpamSMSObserver creates the single instance and registers it. On each change, onChange
 * queries the inbox and, while the filter engine runs, checks each message with
 * MASMSFilter.checkSpamSMS. Matches are copied into the local database and then deleted from the
 * provider. getSMSFromInbox separately returns inbox messages with contact names filled in.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MASpamSMSObserver extends ContentObserver {
	public static final String TAG = "CalbeLia-SMS Filter Enginee -- Log: ";
	private static final String SMS_URI = "content://sms/";
	private static final String SMS_INBOX_URI = "content://sms/inbox";
	private static MASpamSMSObserver mSmsObserver = null;
	private MASMSFilter mFilter;
	private MASMSDbHelper mDbHelper;
	private ContentResolver contentResolver;
	private Context ctx;
	CalbeLiaNotification mNotify;
	
	private MASpamSMSObserver(Handler aHandler, Context aContext) {
		super(aHandler);	
		ctx = aContext;
		contentResolver = ctx.getContentResolver();
		mNotify = CalbeLiaNotification.getNotificationMng(ctx);
		mFilter = MASMSFilter.getMASmsFilter(ctx);
		mDbHelper = MASMSDbHelper.getDBHelper(ctx);
	}
	
	/**
	 * Only the first call registers; later calls return that instance and ignore their context.
	 * new Handler() takes the calling thread's Looper, so onChange is delivered on that thread.
	 */
	public static MASpamSMSObserver getMASpamSMSObserver(Context aContext) {
		if(mSmsObserver == null){
			mSmsObserver = new MASpamSMSObserver(new Handler(), aContext);
			Uri uri = Uri.parse(SMS_URI);				
			// The true flag also reports changes under sub-URIs such as a single message's URI.
			aContext.getContentResolver().registerContentObserver(uri, true, mSmsObserver);	
		}
		return mSmsObserver;
	}

	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Uri uri = Uri.parse(SMS_INBOX_URI);
		String[] queryColumn = {"_id,thread_id,address,person,date,protocol,read,status,type,reply_path_present,subject,body,service_center"};
		// Type 1 is a received message and type 2 a sent one, so only unread received messages
		// plus sent ones are checked, newest first.
		Cursor cursor = contentResolver.query(uri, queryColumn, "(type=1 and read=0) or type=2", null, "date desc");
		if (cursor != null) {
			filterSMSEntity(cursor);
			cursor.close();
		}
	}
	
	public List<CalbeLiaSMSItem> getSMSFromInbox() {
		Uri uri = Uri.parse(SMS_INBOX_URI);
		String[] queryColumn = {"_id,thread_id,address,person,date,protocol,read,status,type,reply_path_present,subject,body,service_center"};
		Cursor cursor = contentResolver.query(uri, queryColumn, "type=1 or type=2", null, "date desc");
		List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
		if (cursor != null) {
			smsEntitys = MASMSFilter.buildSmsEntity(cursor);
			cursor.close();
		}
		
		Iterator<CalbeLiaSMSItem> it = smsEntitys.iterator();
		while (it.hasNext()) {
			CalbeLiaSMSItem smsEntityItem = it.next();
			smsEntityItem.setPerson(MASMSFilter.getMASmsFilter(ctx).getContactNameFromNumber(smsEntityItem.getFrom()));
		} // while
		
		return smsEntitys;
	}

	public boolean getFilterable() {
		return MASMSFilter.getMASmsFilter(ctx).isEngRunning();
	}

	private boolean filterSMSEntity(Cursor c) {
		if (getFilterable()) {
			List<CalbeLiaSMSItem> smsEntitys = MASMSDbHelper.buildSMSEntity(c);
			List<CalbeLiaSMSItem> filteredSMSEntitys = new ArrayList<CalbeLiaSMSItem>();
			Iterator<CalbeLiaSMSItem> it = smsEntitys.iterator();
			while (it.hasNext()) {
				CalbeLiaSMSItem smsEntity = it.next();
				if (mFilter.checkSpamSMS(smsEntity.getBody(), smsEntity.getFrom()))
					filteredSMSEntitys.add(smsEntity);
			} // while
			// Storing runs before deleting, so each spam message is copied locally before its
			// provider row is removed.
			storeSpecSMS(filteredSMSEntitys);
			deleteSpecSMS(filteredSMSEntitys);
			return filteredSMSEntitys.size() > 0;
		} else {
			return false;
		}
	}

	private int deleteSpecSMS(List<CalbeLiaSMSItem> smsEntitys) {
		int count = 0;
		Iterator<CalbeLiaSMSItem> it = smsEntitys.iterator();
		while (it.hasNext()) {
			CalbeLiaSMSItem smsEntity = it.next();
			// count grows for each entity whatever delete returns, so it is the number of
			// attempts.
			contentResolver.delete(Uri.parse(SMS_URI + smsEntity.getId()), null, null);
			count++;
		} // while
		return count;
	}
	
	private void storeSpecSMS(List<CalbeLiaSMSItem> smsEntitys) {
		mDbHelper.insertSpamSMS(smsEntitys);
	}
	
}
