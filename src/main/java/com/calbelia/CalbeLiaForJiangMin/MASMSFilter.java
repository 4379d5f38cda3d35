/*
 * Holds one shared spam and call filter backed by a native library. On first creation it copies
 * bundled raw resources into the app's files directory and then starts the native engine on that
 * directory. Callers get the instance through getMASmsFilter. They then ask whether an SMS is
 * spam, whether a caller should be blocked under the configured role, and whether scheduled
 * filtering is active for the current hour and minute. A map of pending calls keeps per-number
 * state across calls. Static helpers turn call-log, contact and SMS cursors into item lists with
 * one entry per number, closing each cursor.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MASMSFilter extends ContextWrapper {
	/**
	 * Numbers longer than this are cut to their last 23 characters before the black and white list
	 * lookups, so a 25-character number loses its first two characters.
	 */
	public static int MAX_PHONE_NUM_LEN = 23;

	public static final class CallFilterEngStatus {
		public int tmBH;
		public int tmBM;
		public int tmEH;
		public int tmEM;
		public int style;
		public int status;
	}

	public static final class FilterEngStatus {
		public int tmBH;
		public int tmBM;
		public int tmEH;
		public int tmEM;
		public int style;
		public int status;
	}

	/**
	 * Created lazily by getMASmsFilter; only the Context passed on that first call becomes the
	 * base.
	 */
	private static MASMSFilter mFilter = null;
	
	/**
	 * Each key and its value are the same phone number, so the map acts as a set of numbers.
	 */
	private Map<String, String> lstPendingCall = null;
	public String CurrentRingingCall = "";
	public boolean isIPCallProcessed = false;
	MASMSFilter me = this;

	private static final String ACTIVITY_TAG = "CalbeLia.MASMSFilter";

	static {
		// The native methods below bind to this library, so it is loaded when the class
		// initializes, before any instance exists.
		System.loadLibrary("masmsfilter");
	}

	/**
	 * MoveDngDBFiles must run before msfeInitializeEng, because the engine is given the files
	 * directory whose data and pkgbuffer subfolders those copies fill.
	 */
	private MASMSFilter(Context base) {
		super(base);
		MoveDngDBFiles();
	    msfeInitializeEng(EgnPath());
	    lstPendingCall = new HashMap<String, String>();
	    CurrentRingingCall = "";
	}

	/**
	 * Every call after the first returns the same instance and ignores base.
	 */
	public static MASMSFilter getMASmsFilter(Context base) {
		if (mFilter == null) {
			mFilter = new MASMSFilter(base);
		}

		return mFilter;
	}
	
	AudioManager audioManager;
	
	/**
	 * Role 0 blocks numbers on the black list, 1 blocks any number not on the white list, 2 blocks
	 * any number without a contact name, and 3 blocks every number. Any other role value blocks
	 * nothing. The role is read again for each branch tested.
	 */
	public boolean isBlockNumber(String strNumber)
	{
		boolean bRet = false;
		
		if(MAGlobolSettings.GetIncallBlockRole() == 0)
		{
			bRet = isNumberInBlack(strNumber);
		}
		else if(MAGlobolSettings.GetIncallBlockRole() == 1)
		{
			if(isNumberInWhite(strNumber))
				bRet = false;
			else
				bRet = true;
			
		}
		else if(MAGlobolSettings.GetIncallBlockRole() == 2)
		{
			if(getContactNameFromNumber(strNumber).length() > 0)
				bRet = false;
			else
				bRet = true;
		}
		else if(MAGlobolSettings.GetIncallBlockRole() == 3)
		{
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * The black list comes from the engine as msfeGetNumbers(1), and the match ignores case after
	 * cutting the number to its last MAX_PHONE_NUM_LEN characters.
	 */
	public boolean isNumberInBlack(String strNumber)
	{
		boolean bRet = false;

		if(strNumber.length() > MAX_PHONE_NUM_LEN)
		{
			strNumber = strNumber.substring(strNumber.length() - MAX_PHONE_NUM_LEN);
		}

		String[] nums = msfeGetNumbers(1);

		if (nums != null) {
			// entries come in pairs; the number is the second element of each pair
			for (int i =0; i<nums.length; i++) {
				// 1+i++ reads nums[i+1] and the loop's own i++ then adds one more, so i moves by
				// two each pass. A length-4 array has nums[1] and nums[3] checked.
				if (strNumber.equalsIgnoreCase(nums[1+i++])) 
				{
					return true;
				}
			}
		}
		
		return bRet;
	}
	
	/**
	 * Same lookup as isNumberInBlack, but against the white list, msfeGetNumbers(0).
	 */
	public boolean isNumberInWhite(String strNumber)
	{
		boolean bRet = false;

		if(strNumber.length() > MAX_PHONE_NUM_LEN)
		{
			strNumber = strNumber.substring(strNumber.length() - MAX_PHONE_NUM_LEN);
		}


		String[] nums = msfeGetNumbers(0);

		if (nums != null) {
			// entries come in pairs; the number is the second element of each pair
			for (int i =0; i<nums.length; i++) {
				if (strNumber.equalsIgnoreCase(nums[1+i++])) {
					return true;
				}
			}
		}
		
		return bRet;
	}
	
	/**
	 * Shuts the native engine down and empties the pending map when the object is reclaimed.
	 */
	@Override
	protected void finalize() throws Throwable {
		msfeFinalizeEng();
		lstPendingCall.clear();
		CurrentRingingCall = "";
		super.finalize();
	}
	
	/**
	 * Hour and minute of the last isAutoScanPkgs check; both start at 0.
	 */
	int mHr, mMn;
	
	PhoneStateListener phoneStateListener = null;
	
	/**
	 * Toggles the number's state: the first call records it and returns false, the next call
	 * forgets it and returns true. Three calls with one number give false, true, false.
	 */
	public boolean hasPendingCall(String phoneNum)
	{
		boolean bRet = lstPendingCall.containsKey(phoneNum);
		
		if(!bRet)
			lstPendingCall.put(phoneNum, phoneNum);
		else
			lstPendingCall.remove(phoneNum);
		
		return bRet;
	}
	
	public void addPendingCall(String phoneNum)
	{
		lstPendingCall.put(phoneNum, phoneNum);
	}
	
	public void removePendingCall(String phoneNum)
	{
		lstPendingCall.remove(phoneNum);
	}

	/**
	 * Copies a raw resource to pathLocal only once. An existing file counts as success without its
	 * content being checked.
	 */
	public boolean MoveRawFileToLocal(int idRaw, String pathLocal)
	{
		boolean bRet = false;
		InputStream is = null;
		FileOutputStream fos = null;
		
		try
        {
			File fl = new File(pathLocal);
			
			if(fl.exists())
				return true;
			
	        is=getResources().openRawResource(idRaw);
	        fos=new FileOutputStream(pathLocal);
	        byte[] buffer=new byte[8192];
	        int count=0;
	        // read returns -1 at end of stream, so the loop stops on that or on 0.
	        while((count=is.read(buffer,0,8192))>0)
	        {
	            fos.write(buffer,0,count);
	        }
	        fos.close();
	        is.close();
	        bRet = true;
        }
	    catch (Exception e) 
	    {
	    	// A partial copy is dropped, or the exists check would keep it on every later start.
	    	new File(pathLocal).delete();
        }
	    finally
	    {
	    	// Closes whichever stream an exception left open; a second close after the normal path
	    	// throws nothing that matters, since any error is swallowed.
	    	try { if (is != null) is.close(); if (fos != null) fos.close(); } catch (Exception e) { }
	    }
		
		return bRet;
	}
	
	/**
	 * Unlike MoveRawFileToLocal, any existing file is deleted first, so every call rewrites it
	 * from the bundled resource.
	 */
	public boolean MoveVironDefFileToLocal(int idRaw, String pathLocal)
	{
		boolean bRet = false;
		InputStream is = null;
		FileOutputStream fos = null;
		
		try
        {
			File fl = new File(pathLocal);
			
			if(fl.exists())
				fl.delete();
			
	        is=getResources().openRawResource(idRaw);
	        fos=new FileOutputStream(pathLocal);
	        byte[] buffer=new byte[8192];
	        int count=0;
	        while((count=is.read(buffer,0,8192))>0)
	        {
	            fos.write(buffer,0,count);
	        }
	        fos.close();
	        is.close();
	        bRet = true;
        }
	    catch (Exception e) 
	    {
	    	// A partial copy is dropped, or the exists check would keep it on every later start.
	    	new File(pathLocal).delete();
        }
	    finally
	    {
	    	try { if (is != null) is.close(); if (fos != null) fos.close(); } catch (Exception e) { }
	    }
		
		return bRet;
	}
	
	/**
	 * Builds one file from prob1, prob2 and prob3 appended in that order, so the file's layout
	 * depends on this order. It is skipped when the file already exists.
	 */
	public boolean MoveProbRawFileToLocalProb(String pathLocal)
	{
		boolean bRet = false;
		InputStream is = null;
		FileOutputStream fos = null;
		
		try
        {
			File fl = new File(pathLocal);
			
			if(fl.exists())
				return true;
			
			
	        // The output opens before any input, and the same buffer is reused for all three
	        // resources.
	        fos=new FileOutputStream(pathLocal);
	        
	        int count=0;
	        byte[] buffer=new byte[8192];
	        is=getResources().openRawResource(R.raw.prob1);
	        
	        while((count=is.read(buffer, 0, 8192))>0)
	        {
	            fos.write(buffer, 0, count);
	        }
	        is.close();
	        
	        is=getResources().openRawResource(R.raw.prob2);
	        
	        while((count=is.read(buffer, 0, 8192))>0)
	        {
	            fos.write(buffer, 0, count);
	        }
	        is.close();
	        
	        is=getResources().openRawResource(R.raw.prob3);
	        
	        while((count=is.read(buffer, 0, 8192))>0)
	        {
	            fos.write(buffer, 0, count);
	        }
	        is.close();
	        
	        fos.close();
            
	        bRet = true;
        }
	    catch (Exception e) 
	    {
	    	// A partial copy is dropped, or the exists check would keep it on every later start.
	    	new File(pathLocal).delete();
        }
	    finally
	    {
	    	try { if (is != null) is.close(); if (fos != null) fos.close(); } catch (Exception e) { }
	    }
		
		return bRet;
	}

	public native boolean msfeInitializeEng(String dbPath); 

	public native boolean msfeFinalizeEng(); 

	public native int msfeCheckSpamSMS(String content, String phone);

	public native String[] msfeGetNumbers(int bBlack);

	public native String[] msfeGetNumbersWithHidden(int bBlack);

	public native String[] msfeGetNumbersAll(int bBlack);

	public native String[] msfeGetNumbersWithFilter(int bBlack, String filter);

	public native int msfeAddWhiteNumbers(String[][] numbers);

	public native boolean msfeAddBalckNumber(String[] pair);

	public native boolean msfeRemoveNumber(int bBlack, String[] pair);

	public native boolean msfeRemoveAllNumber(int bBlack);
	
	public native int msfeAddWhiteNumbersFromContacts(String[][] numbers);

	public native boolean msfeRemoveWhiteNumbersFromContacts();
	
	public native int  maParseDexFile(String dexPath, String outPath, String defPath);
	
	/**
	 * Returns the pkgbuffer folder inside the files directory and creates it if it is missing.
	 * mkdir makes only that last level.
	 */
	public String getPkgAnalyseBufferPath()
	{
		String strRet = "";
		
		strRet = getFilesDir().getAbsolutePath() + "/" + "pkgbuffer";
		
		File fl = new File(strRet);
		if(!fl.exists())
			fl.mkdir();
		
		return strRet;
	}   
	
	/**
	 * Only builds the path; MoveDngDBFiles creates the folder.
	 */
	public String EgnDBFilesPath()
	{
		String strRet = "";
		
		strRet = getFilesDir().getAbsolutePath() + "/" + "data";
		
		return strRet;
	}   

	public String EgnPath()
	{
		return getFilesDir().getAbsolutePath();
	}

	/**
	 * Returns true only if every copy succeeds. The &= still runs each copy after a failure, so
	 * one bad resource does not stop the rest. The constructor ignores the result.
	 */
	public boolean MoveDngDBFiles()
	{
		boolean bRet = true;
		String strDBPath = EgnDBFilesPath();

		File fpath = new File(strDBPath);
		if(!fpath.exists())
			fpath.mkdir();
		
		bRet &= MoveProbRawFileToLocalProb(strDBPath + "/" + "prob.bin");
		bRet &= MoveRawFileToLocal(R.raw.bn, strDBPath + "/" + "bn.bin");
		bRet &= MoveRawFileToLocal(R.raw.li, strDBPath + "/" + "li.bin");
		bRet &= MoveRawFileToLocal(R.raw.msg, strDBPath + "/" + "msg.bin");
		bRet &= MoveRawFileToLocal(R.raw.ru, strDBPath + "/" + "ru.bin");
		bRet &= MoveRawFileToLocal(R.raw.ver, strDBPath + "/" + "ver.bin");
		bRet &= MoveRawFileToLocal(R.raw.wn, strDBPath + "/" + "wn.bin");
		
		// These three files are rewritten on every start, while the data files above are kept once
		// present.
		bRet &= MoveVironDefFileToLocal(R.raw.mavirondef, getPkgAnalyseBufferPath() + "/" + "mavirondef.def");
		bRet &= MoveVironDefFileToLocal(R.raw.mavirondes, getPkgAnalyseBufferPath() + "/" + "mavirondes.des");
		bRet &= MoveVironDefFileToLocal(R.raw.maantivirusbn, getPkgAnalyseBufferPath() + "/" + "maantivirusbn.bin");
		
		return bRet;
	}

	/**
	 * The engine result 0 marks spam and any other value means not spam. The keyword test is
	 * case-sensitive, which is why two spellings are listed.
	 */
	public boolean checkSpamSMS(String MsgText, String PhoneNo) {
		boolean bRet = false;

		int iRet = 0;

		String MAKeyWord = "CalbeLia";
		String MAKeyWord2 = "calbelia";
		String MAKeyWord3 = "\u6469\u5b89";

		// messages mentioning the product itself are never treated as spam
		if (MsgText.contains(MAKeyWord) || MsgText.contains(MAKeyWord2)
				|| MsgText.contains(MAKeyWord3)) {
			bRet = false;
			return bRet;
		}

		iRet = msfeCheckSpamSMS(MsgText, PhoneNo);

		if (iRet == 0) {
			bRet = true;
		} else {
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Passes the current local hour (0 to 23) and minute to the database helper, which decides
	 * whether the SMS filter schedule covers that time.
	 */
	public boolean isEngRunning() {
		Calendar c = Calendar.getInstance();

		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);

		return MASMSDbHelper.getDBHelper(this).isFilterWorking(mHour, mMinute);
	}

	public boolean isInCallRunning() {
		Calendar c = Calendar.getInstance();

		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);

		return MASMSDbHelper.getDBHelper(this).isIncallFilterWorking(mHour,
				mMinute);
	}

	/**
	 * mHr and mMn are updated before the database lookup, so a second call in the same minute
	 * returns false even when the first call returned true.
	 */
	public boolean isAutoScanPkgs() {
		Calendar c = Calendar.getInstance();

		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		
		// check at most once per minute
		if(mHr == mHour
				&& mMinute == mMn)
			return false;
		
		mHr = mHour;
		mMn = mMinute;
		
		return MASMSDbHelper.getDBHelper(this).isAtuoScanTime(mHour,
				mMinute);
	}

	public boolean isIPCallRunning() {
		Calendar c = Calendar.getInstance();

		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);

		return MASMSDbHelper.getDBHelper(this).isCallFilterWorking(mHour,
				mMinute);
	}
	
	/**
	 * Builds "yyyy-MM-dd HH:mm:ss" by hand. getYear counts from 1900 and getMonth from 0, hence
	 * +1900 and +1. Each field below 10 gets a leading zero, so month index 2 becomes "03" and 7
	 * seconds becomes "07".
	 */
	public String DtToString(Date aDt)
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append(aDt.getYear() + 1900);
		
		sb.append("-");
		if(aDt.getMonth() + 1 <= 9)
			sb.append("0");
		
		sb.append(aDt.getMonth() + 1);
		
		sb.append("-");
		if(aDt.getDate() <= 9)
			sb.append("0");
		
		sb.append(aDt.getDate());
		
		sb.append(" ");
		
		if(aDt.getHours() <= 9)
			sb.append("0");
		
		sb.append(aDt.getHours());
		
		sb.append(':');
		
		if(aDt.getMinutes() <= 9)
			sb.append('0');
		
		sb.append(aDt.getMinutes());
		
		sb.append(':');
		
		if(aDt.getSeconds() <= 9)
			sb.append('0');
		
		sb.append(aDt.getSeconds());
		
		return sb.toString();
	}
	
	/**
	 * Sorting newest first means the per-number dedup in buildCallLogEntity keeps each number's
	 * latest call.
	 */
	public List<CalbeLiaSMSItem> getCallLog() {
		ContentResolver cr = getContentResolver();

		Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, new String[] {
				CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.TYPE, CallLog.Calls.DATE
		}, null, null, "date DESC");

		return buildCallLogEntity(cursor);
	}
	
	/**
	 * Matches the last 11 characters of the number by exact equality and returns the first name
	 * found, or an empty string. An SDK value above 4 uses the newer contacts data URI, where the
	 * name is column 1. Older values use the legacy Contacts API, where the name is column 2 of
	 * its projection.
	 */
	public String getContactNameFromNumber(String strNumber) {
		String strRet = "";

		if (strNumber.length() > 11) {
			strNumber = strNumber.substring(strNumber.length() - 11);
		}

		// Build.VERSION.SDK is a string, so it is parsed before the comparison.
		if (Integer.parseInt(Build.VERSION.SDK) > 4) {
			String person[] = new String[] { ContactsContract.CommonDataKinds.Phone._ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };

			Uri phonesUri = Uri.parse("content://com.android.contacts/data/phones");

			Cursor myContact = getContentResolver().query(phonesUri, person,
					ContactsContract.CommonDataKinds.Phone.NUMBER + " is not null and " + ContactsContract.CommonDataKinds.Phone.NUMBER +" = ?",
					new String[] { strNumber },
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED asc");

			if (myContact.moveToNext()) {
				strRet = myContact.getString(1);
			}
			
			myContact.close();
		} else {
			String person[] = new String[] { Contacts.Phones._ID 
					, Contacts.Phones.NUMBER 
					, Contacts.Phones.NAME };

			Cursor myContact = getContentResolver().query(
					Contacts.Phones.CONTENT_URI,
					person,
					Contacts.Phones.NUMBER + " is not null and " 
					+ Contacts.Phones.NUMBER + " = ?",
					new String[] { strNumber }, 
					Contacts.Phones.NAME 
					+ " ASC");

			if (myContact.moveToNext()) {
				strRet = myContact.getString(2);
			}
			
			myContact.close();
		}
		
		return strRet;
	}

	/**
	 * Lists every phone entry with a non-null number, sorted by name. buildContactsEntity then
	 * drops repeated numbers.
	 */
	public List<CalbeLiaSMSItem> getContacts() {
		List<CalbeLiaSMSItem> inboxEntitys = null;
		if (Integer.parseInt(Build.VERSION.SDK) > 4) {
			String person[] = new String[] { ContactsContract.CommonDataKinds.Phone._ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };

			Uri phonesUri = Uri.parse("content://com.android.contacts/data/phones");

			Cursor myContact = getContentResolver().query(phonesUri, person,
					ContactsContract.CommonDataKinds.Phone.NUMBER + " is not null" ,
					null,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED asc");

			inboxEntitys = buildContactsEntity(myContact);
		} else {
			String person[] = new String[] { Contacts.Phones._ID, 
					Contacts.Phones.NUMBER, 
					Contacts.Phones.NAME };

			Cursor myContact = getContentResolver().query(
					Contacts.Phones.CONTENT_URI,
					person,
					Contacts.Phones.NUMBER + " is not null",
					null, 
					Contacts.Phones.NAME 
					+ " ASC");
			
			inboxEntitys = buildContactsEntity(myContact);
		}

		return inboxEntitys;
	}
	
	

	/**
	 * Expects columns in the order number, cached name, type, date, with the date as epoch
	 * milliseconds stored as text. Rows are deduplicated by number and the cursor is closed.
	 */
	public static List<CalbeLiaSMSItem> buildCallLogEntity(Cursor cursor) {
		List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();

		Map<String, String> mpExists = new HashMap<String, String>();

		while (cursor.moveToNext()) {
			CalbeLiaSMSItem smsEntity = new CalbeLiaSMSItem();
			smsEntity.setId(0);
			smsEntity.setThreadID(0);
			smsEntity.setFrom(cursor.getString(0));
			smsEntity.setPerson(cursor.getString(1));
			
			SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Date date = new Date(Long.parseLong(cursor.getString(3)));
		
			smsEntity.setDate(sfd.format(date));
			smsEntity.setProtocol("");
			smsEntity.setRead(0);
			smsEntity.setStatus(0);
			// The type is stored as the decimal text of the call-log type code.
			smsEntity.setType(String.valueOf(cursor.getInt(2)));
			smsEntity.setReplyPathPresent("");
			smsEntity.setSubject("");
			smsEntity.setBody("");
			smsEntity.setServiceCenter("");

			// Only the first row for each number is kept; after getCallLog's date-descending
			// query, that row is the most recent call.
			if (!mpExists.containsKey(smsEntity.getFrom())) {
				smsEntitys.add(smsEntity);
				mpExists.put(smsEntity.getFrom(), smsEntity.getPerson());
			}
		}

		cursor.close();

		return smsEntitys;
	}

	/**
	 * Reads the number from column 2 and the name from column 1, matching the newer contacts
	 * projection. Sort order is kept and later rows with a number already seen are dropped.
	 */
	public static List<CalbeLiaSMSItem> buildContactsEntity(Cursor cursor) {
		List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();

		Map<String, String> mpExists = new HashMap<String, String>();

		while (cursor.moveToNext()) {
			CalbeLiaSMSItem smsEntity = new CalbeLiaSMSItem();
			smsEntity.setId(0);
			smsEntity.setThreadID(0);

			smsEntity.setFrom(cursor.getString(2));
			smsEntity.setPerson(cursor.getString(1));
			smsEntity.setDate("");
			smsEntity.setProtocol("");
			smsEntity.setRead(0);
			smsEntity.setStatus(0);
			smsEntity.setType("");
			smsEntity.setReplyPathPresent("");
			smsEntity.setSubject("");
			smsEntity.setBody("");
			smsEntity.setServiceCenter("");

			if (!mpExists.containsKey(smsEntity.getFrom())) {
				smsEntitys.add(smsEntity);
				mpExists.put(smsEntity.getFrom(), smsEntity.getPerson());
			}
		}

		cursor.close();

		return smsEntitys;
	}
	
	/**
	 * Takes the sender from column 2 and the person from column 3, leaves the other fields blank,
	 * keeps the first row per sender and closes the cursor.
	 */
	public static List<CalbeLiaSMSItem> buildSmsEntity(Cursor cursor) {
		List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
		
		Map<String, String> mpExists = new HashMap<String, String>();

		while (cursor.moveToNext()) 
		{
			CalbeLiaSMSItem smsEntity = new CalbeLiaSMSItem();
			smsEntity.setId(0);
			smsEntity.setThreadID(0);
			smsEntity.setFrom(cursor.getString(2));
			smsEntity.setPerson(cursor.getString(3));
			smsEntity.setDate("");
			smsEntity.setProtocol("");
			smsEntity.setRead(0);
			smsEntity.setStatus(0);
			smsEntity.setType("");
			smsEntity.setReplyPathPresent("");
			smsEntity.setSubject("");
			smsEntity.setBody("");
			smsEntity.setServiceCenter("");

			if (!mpExists.containsKey(smsEntity.getFrom())) 
			{
				smsEntitys.add(smsEntity);
				mpExists.put(smsEntity.getFrom(), smsEntity.getPerson());
			}
		}

		cursor.close();

		return smsEntitys;
	}
}
