/*
 * Keeps a local SQLite store of saved SMS copies, call records, a set of dialing-prefix strings,
 * package entries with timestamps, and the on/off and time-window settings for an SMS filter, an
 * incall filter, a call filter and three scan options. onCreate builds every table and then seeds
 * default rows through the Init methods, and onUpgrade simply reruns it. Callers get one shared
 * instance from getDBHelper, and each public method opens the readable or writable database
 * itself, so no open or close order is required of them. The static build methods turn cursors
 * into item lists by column position, which ties them to the column order used in onCreate. The
 * is...Working checks read a settings row back and compare a given hour and minute with it, and
 * recoverSpamSMS2System writes stored messages back into the system SMS inbox through the content
 * resolver.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.Telephony;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Opened under DB_NAME at VERSION; the framework calls onCreate the first time the file is opened
 * and onUpgrade when VERSION is higher than the version stored in an existing file.
 */
public class MASMSDbHelper extends SQLiteOpenHelper{
	
	/**
	 * System SMS inbox provider; recoverSpamSMS2System inserts stored messages here.
	 */
	private static final String SMS_INBOX_URI = "content://sms/inbox";
      
    public static final String DB_NAME = "calbelia_db";
    /**
     * Raising this makes the framework call onUpgrade on existing databases, which here only
     * reruns onCreate.
     */
    public static final int VERSION = 15;
    
    /**
     * Built lazily by getDBHelper and held in a static field, so it lives as long as the process
     * and all callers share one helper and one open database.
     */
    private static MASMSDbHelper mDbHelper=null;

    /**
     * Saved SMS table; the column constants below follow the order onCreate creates them in, and
     * buildSMSEntity depends on that order by reading columns 0 to 12 by index.
     */
    public static final String TB_NAME = "ma_tb_spamsms";
    public static final String ID = "id";
    public static final String THREAD_ID = "thread_id";
    public static final String ADDRESS = "address";
    public static final String PERSON = "person";
    public static final String DATE = "date";
    public static final String PROTOCOL = "protocol";
    public static final String READ = "read";
    public static final String STATUS = "status";
    public static final String TYPE = "type";
    public static final String REPLY_PATH_PRESENT = "reply_path_present";
    public static final String SUBJECT = "subject";
    public static final String BODY = "body";
    public static final String SERVICE_CENTER = "service_center";
    
    /**
     * The context from the first getDBHelper call; it is used only to get the ContentResolver in
     * recoverSpamSMS2System.
     */
    private Context ctx;


    /**
     * Call record table; its order id, thread_id, address, person, date matches indexes 0 to 4
     * read by buildINCALLEntity.
     */
    public static final String TB_NAME_INCALL = "ma_tb_spamincall";
    public static final String INCALL_ID = "id";
    public static final String INCALL_THREAD_ID = "thread_id";
    public static final String INCALL_ADDRESS = "address";
    public static final String INCALL_PERSON = "person";
    public static final String INCALL_DATE = "date";

    
    /**
     * Single-row flag table seeded with 0 by InitImportTable and read by hasImportedContacts.
     */
    public static final String TB_NAME_IMPORTCONTACTS = "ma_tb_import_contacts";
    public static final String IMPORTED_WN = "imported";

    /**
     * Same single 0/1 row layout as the import table, seeded by InitShortCutTable.
     */
    public static final String TB_NAME_SHORTCUTSEXISTS = "ma_tb_shortcut_exists";
    public static final String SHORTCUT_EXISTS = "existsshortcut";

    /**
     * The settings tables all use the column names style, status, timebegin_h, timebegin_m,
     * timeend_h, timeend_m, with style as the integer key; the readers fetch them by index 0 to 5
     * in this order, so a new column must go after these.
     */
    public static final String TB_NAME_FILTER_STATUS = "ma_tb_filter_status";
    public static final String FILTER_STYLE = "style";
    public static final String FILTER_STATUS = "status";
    public static final String FILTER_TIMEZONE_B_H = "timebegin_h";
    public static final String FILTER_TIMEZONE_B_M = "timebegin_m";
    public static final String FILTER_TIMEZONE_E_H = "timeend_h";
    public static final String FILTER_TIMEZONE_E_M = "timeend_m";

    public static final String TB_NAME_INCALL_FILTER_STATUS = "ma_tb_incall_filter_status";
    public static final String INCALL_FILTER_STYLE = "style";
    public static final String INCALL_FILTER_STATUS = "status";
    public static final String INCALL_FILTER_TIMEZONE_B_H = "timebegin_h";
    public static final String INCALL_FILTER_TIMEZONE_B_M = "timebegin_m";
    public static final String INCALL_FILTER_TIMEZONE_E_H = "timeend_h";
    public static final String INCALL_FILTER_TIMEZONE_E_M = "timeend_m";

    public static final String TB_NAME_CALL_FILTER_STATUS = "ma_tb_call_filter_status";
    public static final String CALL_FILTER_STYLE = "style";
    public static final String CALL_FILTER_STATUS = "status";
    public static final String CALL_FILTER_TIMEZONE_B_H = "timebegin_h";
    public static final String CALL_FILTER_TIMEZONE_B_M = "timebegin_m";
    public static final String CALL_FILTER_TIMEZONE_E_H = "timeend_h";
    public static final String CALL_FILTER_TIMEZONE_E_M = "timeend_m";

    /**
     * Prefix strings keyed by the string itself, so each value is stored once.
     */
    public static final String TB_NAME_IPNUMBERS = "ma_tb_ipnumbers";
    public static final String IPNUMBER = "ipnumber";
    

    /**
     * Package table keyed by package name; date holds System.currentTimeMillis() written as a
     * decimal string.
     */
    public static final String TB_NAME_GELI = "ma_tb_virongeli";
    public static final String GELI_PKG_NAME = "pkg_name";
    public static final String GELI_PKG_LABEL = "pkg_label";
    public static final String GELI_PKG_DATE = "date";


    /**
     * Unlike the three filter tables this one holds three rows, styles 1, 2 and 3, and its update
     * and read methods pick a row by style.
     */
    public static final String TB_NAME_SCAN_SETTING_STATUS = "ma_tb_scan_setting_status";
    public static final String SCAN_SETTING_STYLE = "style";
    public static final String SCAN_SETTING_STATUS = "status";
    public static final String SCAN_SETTING_TIMEZONE_B_H = "timebegin_h";
    public static final String SCAN_SETTING_TIMEZONE_B_M = "timebegin_m";
    public static final String SCAN_SETTING_TIMEZONE_E_H = "timeend_h";
    public static final String SCAN_SETTING_TIMEZONE_E_M = "timeend_m";

    /**
     * Private, so every instance comes from getDBHelper.
     */
    private MASMSDbHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        ctx = context;
    }
    
    /**
     * Later calls return the first instance and ignore their own context, so ctx stays the one
     * passed the first time.
     */
    public static MASMSDbHelper getDBHelper(Context context){
    	if(mDbHelper==null){
    		mDbHelper=new MASMSDbHelper(context, DB_NAME, null, VERSION);
    	}
    	return mDbHelper;
    }

    /**
     * Creates every table with IF NOT EXISTS and then seeds defaults; the CREATE statements must
     * run before the Init calls because each Init method queries its table first. Nothing here
     * drops or alters a table, so running it over an existing database leaves present tables,
     * columns and rows as they are.
     */
    @Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TB_NAME).append(" (");
		// INTEGER PRIMARY KEY makes id the row id, so an insert reusing an id fails; all other
		// columns are VARCHAR, so numbers put here are stored as text and read back with getInt or
		// getLong.
		sb.append(ID).append(" INTEGER PRIMARY KEY,");
		sb.append(THREAD_ID).append(" VARCHAR,");
		sb.append(ADDRESS).append(" VARCHAR,");
		sb.append(PERSON).append(" VARCHAR,");
		sb.append(DATE).append(" VARCHAR,");
		sb.append(PROTOCOL).append(" VARCHAR,");
		sb.append(READ).append(" VARCHAR,");
		sb.append(STATUS).append(" VARCHAR,");
		sb.append(TYPE).append(" VARCHAR,");
		sb.append(REPLY_PATH_PRESENT).append(" VARCHAR,");
		sb.append(SUBJECT).append(" VARCHAR,");
		sb.append(BODY).append(" VARCHAR,");
		sb.append(SERVICE_CENTER).append(" VARCHAR");
		sb.append(")");
		db.execSQL(sb.toString());
		
		sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TB_NAME_IMPORTCONTACTS).append(" (");
		// The flag value itself is the key, so the table holds each value at most once and updates
		// rewrite the key.
		sb.append(IMPORTED_WN).append(" INTEGER PRIMARY KEY");
		sb.append(")");
		db.execSQL(sb.toString());
		
		sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TB_NAME_FILTER_STATUS).append(" (");
		// The SMS filter keeps one row, and its style picks which rule isFilterWorking applies.
		sb.append(FILTER_STYLE).append(" INTEGER PRIMARY KEY,");
		sb.append(FILTER_STATUS).append(" VARCHAR,");
		sb.append(FILTER_TIMEZONE_B_H).append(" VARCHAR,");
		sb.append(FILTER_TIMEZONE_B_M).append(" VARCHAR,");
		sb.append(FILTER_TIMEZONE_E_H).append(" VARCHAR,");
		sb.append(FILTER_TIMEZONE_E_M).append(" VARCHAR");
		sb.append(")");
		db.execSQL(sb.toString());
		
		sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TB_NAME_CALL_FILTER_STATUS).append(" (");
		sb.append(CALL_FILTER_STYLE).append(" INTEGER PRIMARY KEY,");
		sb.append(CALL_FILTER_STATUS).append(" VARCHAR,");
		sb.append(CALL_FILTER_TIMEZONE_B_H).append(" VARCHAR,");
		sb.append(CALL_FILTER_TIMEZONE_B_M).append(" VARCHAR,");
		sb.append(CALL_FILTER_TIMEZONE_E_H).append(" VARCHAR,");
		sb.append(CALL_FILTER_TIMEZONE_E_M).append(" VARCHAR");
		sb.append(")");
		db.execSQL(sb.toString());
		
		sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TB_NAME_IPNUMBERS).append(" (");
		// The prefix string is the key, which also makes a second insert of the same string fail.
		sb.append(IPNUMBER).append(" VARCHAR PRIMARY KEY");
		sb.append(")");
		db.execSQL(sb.toString());
		
		sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TB_NAME_SHORTCUTSEXISTS).append(" (");
		sb.append(SHORTCUT_EXISTS).append(" INTEGER PRIMARY KEY");
		sb.append(")");
		db.execSQL(sb.toString());

		Log.i("activity","---------MASMSDbHelper onUpgrade Incall-----------");
		sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TB_NAME_INCALL).append(" (");
		sb.append(INCALL_ID).append(" INTEGER PRIMARY KEY,");
		sb.append(INCALL_THREAD_ID).append(" VARCHAR,");
		sb.append(INCALL_ADDRESS).append(" VARCHAR,");
		sb.append(INCALL_PERSON).append(" VARCHAR,");
		sb.append(INCALL_DATE).append(" VARCHAR");
		sb.append(")");
		db.execSQL(sb.toString());
		
		

		sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TB_NAME_INCALL_FILTER_STATUS).append(" (");
		sb.append(INCALL_FILTER_STYLE).append(" INTEGER PRIMARY KEY,");
		sb.append(INCALL_FILTER_STATUS).append(" VARCHAR,");
		sb.append(INCALL_FILTER_TIMEZONE_B_H).append(" VARCHAR,");
		sb.append(INCALL_FILTER_TIMEZONE_B_M).append(" VARCHAR,");
		sb.append(INCALL_FILTER_TIMEZONE_E_H).append(" VARCHAR,");
		sb.append(INCALL_FILTER_TIMEZONE_E_M).append(" VARCHAR");
		sb.append(")");
		db.execSQL(sb.toString());
		
		sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TB_NAME_GELI).append(" (");
		// Package name is the key, so getGeliPkgItem finds at most one entry.
		sb.append(GELI_PKG_NAME).append(" VARCHAR PRIMARY KEY,");
		sb.append(GELI_PKG_LABEL).append(" VARCHAR,");
		sb.append(GELI_PKG_DATE).append(" VARCHAR");
		sb.append(")");
		db.execSQL(sb.toString());
		
		sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TB_NAME_SCAN_SETTING_STATUS).append(" (");
		sb.append(SCAN_SETTING_STYLE).append(" INTEGER PRIMARY KEY,");
		sb.append(SCAN_SETTING_STATUS).append(" VARCHAR,");
		sb.append(SCAN_SETTING_TIMEZONE_B_H).append(" VARCHAR,");
		sb.append(SCAN_SETTING_TIMEZONE_B_M).append(" VARCHAR,");
		sb.append(SCAN_SETTING_TIMEZONE_E_H).append(" VARCHAR,");
		sb.append(SCAN_SETTING_TIMEZONE_E_M).append(" VARCHAR");
		sb.append(")");
		db.execSQL(sb.toString());
		
		// Each Init call inserts only when its rows are missing, so rerunning this through
		// onUpgrade adds no duplicates.
		InitImportTable(db);
		
		InitShortCutTable(db);
		
		InitFilterStatusTable(db);
		
		InitCallFilterStatusTable(db);
		
		InitIPNumbersTable(db);
		
		InitIncallFilterStatusTable(db);
		
		InitScanSettingStatusTable(db);
		Log.i("activity","---------MASMSDbHelper onUpgrade Incall END-----------");
	}

	/**
	 * Reruns onCreate instead of migrating: missing tables are created and empty ones seeded,
	 * while existing tables keep their old columns and data whatever oldVersion and newVersion
	 * are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("activity","---------MASMSDbHelper onUpgrade-----------");
		onCreate(db);
		Log.i("activity","---------MASMSDbHelper onUpgrade END-----------");
	}
	
	/**
	 * The cursor serves only as an emptiness test: the 0 row is inserted when the table has no
	 * rows, and a stored 1 is left alone.
	 */
	public void InitImportTable(SQLiteDatabase db){
		
        Cursor c = db.query(TB_NAME_IMPORTCONTACTS, null, null, null,
                null, null, null);
        
        if(!c.moveToNext()){
    		ContentValues values = new ContentValues();
    		values.put(IMPORTED_WN, 0);
    		db.insert(TB_NAME_IMPORTCONTACTS, IMPORTED_WN, values);	
        }
        c.close();
	}
	
	public void InitShortCutTable(SQLiteDatabase db){		
        Cursor c = db.query(TB_NAME_SHORTCUTSEXISTS, null, null, null,
                null, null, null);
        if(!c.moveToNext()){
    		ContentValues values = new ContentValues();
    		values.put(SHORTCUT_EXISTS, 0);
    		db.insert(TB_NAME_SHORTCUTSEXISTS, SHORTCUT_EXISTS, values);
    				
        }
        c.close();
	}

	/**
	 * Default SMS filter row: style 2 with status "1", plus a full-day window 0:00 to 23:59 that
	 * style 2 does not consult in isFilterWorking.
	 */
	public void InitFilterStatusTable(SQLiteDatabase db){		
        Cursor c = db.query(TB_NAME_FILTER_STATUS, null, null, null,
                null, null, null);
        if(!c.moveToNext()){
    		ContentValues values = new ContentValues();
    		values.put(FILTER_STYLE, 2);
    		values.put(FILTER_STATUS, "1");
    		values.put(FILTER_TIMEZONE_B_H, "0");
    		values.put(FILTER_TIMEZONE_B_M, "0");
    		values.put(FILTER_TIMEZONE_E_H, "23");
    		values.put(FILTER_TIMEZONE_E_M, "59");
    		db.insert(TB_NAME_FILTER_STATUS, FILTER_STYLE, values);
        }
        c.close();
	}

	/**
	 * Same defaults as the SMS filter row: style 2, status "1", window 0:00 to 23:59.
	 */
	public void InitIncallFilterStatusTable(SQLiteDatabase db){		
        Cursor c = db.query(TB_NAME_INCALL_FILTER_STATUS, null, null, null,
                null, null, null);
        if(!c.moveToNext()){
    		ContentValues values = new ContentValues();
    		values.put(INCALL_FILTER_STYLE, 2);
    		values.put(INCALL_FILTER_STATUS, "1");
    		values.put(INCALL_FILTER_TIMEZONE_B_H, "0");
    		values.put(INCALL_FILTER_TIMEZONE_B_M, "0");
    		values.put(INCALL_FILTER_TIMEZONE_E_H, "23");
    		values.put(INCALL_FILTER_TIMEZONE_E_M, "59");
    		db.insert(TB_NAME_INCALL_FILTER_STATUS, INCALL_FILTER_STYLE, values);
        }
        c.close();
	}
	
	/**
	 * Seeds all three rows only when the table is wholly empty; if one or two rows already exist,
	 * none is added. Styles 1 and 3 get a full-day window and style 2 gets 7:00 to 12:00.
	 */
	public void InitScanSettingStatusTable(SQLiteDatabase db){		
        Cursor c = db.query(TB_NAME_SCAN_SETTING_STATUS, null, null, null,
                null, null, null);
        if(!c.moveToNext()){
    		ContentValues values = new ContentValues();
    		values.put(SCAN_SETTING_STYLE, 1);
    		values.put(SCAN_SETTING_STATUS, "1");//1:enable  0:close
    		values.put(SCAN_SETTING_TIMEZONE_B_H, "0");
    		values.put(SCAN_SETTING_TIMEZONE_B_M, "0");
    		values.put(SCAN_SETTING_TIMEZONE_E_H, "23");
    		values.put(SCAN_SETTING_TIMEZONE_E_M, "59");
    		db.insert(TB_NAME_SCAN_SETTING_STATUS, SCAN_SETTING_STYLE, values);
    		// Emptied so each row starts from fresh values; every key is put again below anyway.
    		values.clear();
    		
    		values.put(SCAN_SETTING_STYLE, 2);
    		values.put(SCAN_SETTING_STATUS, "1");
    		values.put(SCAN_SETTING_TIMEZONE_B_H, "7");
    		values.put(SCAN_SETTING_TIMEZONE_B_M, "0");
    		values.put(SCAN_SETTING_TIMEZONE_E_H, "12");
    		// Read back with getInt, "00" gives 0, the same as "0".
    		values.put(SCAN_SETTING_TIMEZONE_E_M, "00");
    		db.insert(TB_NAME_SCAN_SETTING_STATUS, SCAN_SETTING_STYLE, values);
    		values.clear();
    		
    		values.put(SCAN_SETTING_STYLE, 3);
    		values.put(SCAN_SETTING_STATUS, "1");
    		values.put(SCAN_SETTING_TIMEZONE_B_H, "0");
    		values.put(SCAN_SETTING_TIMEZONE_B_M, "0");
    		values.put(SCAN_SETTING_TIMEZONE_E_H, "23");
    		values.put(SCAN_SETTING_TIMEZONE_E_M, "59");
    		db.insert(TB_NAME_SCAN_SETTING_STATUS, SCAN_SETTING_STYLE, values);
        }
        c.close();
	}

	/**
	 * Unlike the other filter defaults, this row ends at 0:00 rather than 23:59.
	 */
	public void InitCallFilterStatusTable(SQLiteDatabase db){		
        Cursor c = db.query(TB_NAME_CALL_FILTER_STATUS, null, null, null,
                null, null, null);
        if(!c.moveToNext()){
    		ContentValues values = new ContentValues();
    		values.put(CALL_FILTER_STYLE, 2);
    		values.put(CALL_FILTER_STATUS, "1");
    		values.put(CALL_FILTER_TIMEZONE_B_H, "0");
    		values.put(CALL_FILTER_TIMEZONE_B_M, "0");
    		values.put(CALL_FILTER_TIMEZONE_E_H, "0");
    		values.put(CALL_FILTER_TIMEZONE_E_M, "0");
    		db.insert(TB_NAME_CALL_FILTER_STATUS, CALL_FILTER_STYLE, values);
        }
        c.close();
	}
	
	/**
	 * Each of the four fixed strings is checked on its own, so a rerun adds only those missing;
	 * one removed by DelIpNumbers is inserted again the next time onCreate runs.
	 */
	public void InitIPNumbersTable(SQLiteDatabase db){		
        Cursor c = db.query(TB_NAME_IPNUMBERS, null, IPNUMBER + " = \"17951\" "  , null,
                null, null, null);
        if(!c.moveToNext()){
    		ContentValues values = new ContentValues();
    		values.put(IPNUMBER, "17951");
    		db.insert(TB_NAME_IPNUMBERS, IPNUMBER, values);
        }
        c.close();
      
        c = db.query(TB_NAME_IPNUMBERS, null, IPNUMBER + " = \"12593\" "  , null,
                null, null, null);
        if(!c.moveToNext()){
    		ContentValues values = new ContentValues();
    		values.put(IPNUMBER, "12593");
    		db.insert(TB_NAME_IPNUMBERS, IPNUMBER, values);
        }
        c.close();
        
        c = db.query(TB_NAME_IPNUMBERS, null, IPNUMBER + " = \"17911\" "  , null,
                null, null, null);
        if(!c.moveToNext()){
    		ContentValues values = new ContentValues();
    		values.put(IPNUMBER, "17911");
    		db.insert(TB_NAME_IPNUMBERS, IPNUMBER, values);
        }
        c.close();
        
        c = db.query(TB_NAME_IPNUMBERS, null, IPNUMBER + " = \"17901\" "  , null,
                null, null, null);
        if(!c.moveToNext()){
    		ContentValues values = new ContentValues();
    		values.put(IPNUMBER, "17901");
    		db.insert(TB_NAME_IPNUMBERS, IPNUMBER, values);
        }
        c.close();

	}

	/**
	 * Reads column 0 of every row; there is no ORDER BY, so the order is whatever SQLite returns.
	 */
	public List<String> getIpNumbers(){

    	List<String> nums = new ArrayList<String>();
    	
		SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TB_NAME_IPNUMBERS,
				  null, null, null, null, null, null);
        while(c.moveToNext()){
        	nums.add(c.getString(0));
        }
        c.close();
        
        return nums;
    }
	
	/**
	 * Returns the length of the first stored prefix that starts ipnumber, or 0 when none does.
	 * With "12345" stored, "1234567890" gives indexOf 0 and a result of 5, and "9123456" gives
	 * indexOf 1 and no match. When two stored strings both match, row order decides which length
	 * is returned. ipnumber must not be null.
	 */
	public int isIpNumber(String ipnumber){

		int iRet = 0;
		
		SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TB_NAME_IPNUMBERS,
				  null, null, null, null, null, null);
        while(c.moveToNext()){
        	if(ipnumber.indexOf(c.getString(0))==0)
        	{
        		iRet = c.getString(0).length();
        		break;
        	}
        }
        c.close();
        
        return iRet;
    }
	
	/**
	 * Each string is looked up with a bound argument first, so a value already stored or repeated
	 * in the list is inserted once.
	 */
	public void AddIpNumbers(List<String> numbs){
    	
		SQLiteDatabase db = this.getWritableDatabase();
		for(String num:numbs){
	        Cursor c = db.query(TB_NAME_IPNUMBERS, null, IPNUMBER + " = ?", new String[]{num},
	                null, null, null);
	        if(!c.moveToNext()){
	    		ContentValues values = new ContentValues();
	    		values.put(IPNUMBER, num);
	    		db.insert(TB_NAME_IPNUMBERS, IPNUMBER, values);
	        }
	        c.close();
			
		}
		
	}
	
	/**
	 * Deletes by exact match; strings not stored are passed over without error.
	 */
	public void DelIpNumbers(List<String> numbs){
    	
		SQLiteDatabase db = this.getWritableDatabase();
		for(String num:numbs){
			
			db.delete(TB_NAME_IPNUMBERS, IPNUMBER + " = ?", new String[]{num});
			
		}
		
	}
    
    /**
     * Maps every remaining row to an item by position, so the cursor must carry the full table
     * columns in onCreate order, as a query with a null projection gives. It starts from the
     * cursor's current position and does not close it; the caller closes. read and status come
     * back through getInt from the stored text.
     */
    public static List<CalbeLiaSMSItem> buildSMSEntity(Cursor cursor) {
    	List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
        while(cursor.moveToNext()) {
            CalbeLiaSMSItem smsEntity = new CalbeLiaSMSItem();
            smsEntity.setId(cursor.getLong(0));
            smsEntity.setThreadID(cursor.getLong(1));
            smsEntity.setFrom(cursor.getString(2));
            smsEntity.setPerson(cursor.getString(3));
            smsEntity.setDate(cursor.getString(4));
            smsEntity.setProtocol(cursor.getString(5));
            smsEntity.setRead(cursor.getInt(6));
            smsEntity.setStatus(cursor.getInt(7));
            smsEntity.setType(cursor.getString(8));
            smsEntity.setReplyPathPresent(cursor.getString(9));
            smsEntity.setSubject(cursor.getString(10));
            smsEntity.setBody(cursor.getString(11));
            smsEntity.setServiceCenter(cursor.getString(12));
            smsEntitys.add(smsEntity);
        }
        
        return smsEntitys;
    }
    
    /**
     * Same mapping as buildSMSEntity but for at most the first remaining row; an empty cursor
     * gives an empty list.
     */
    public static List<CalbeLiaSMSItem> buildSMSEntityTop1(Cursor cursor) {
    	List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
        if(cursor.moveToNext()) {
        	CalbeLiaSMSItem smsEntity = new CalbeLiaSMSItem();
            smsEntity.setId(cursor.getLong(0));
            smsEntity.setThreadID(cursor.getLong(1));
            smsEntity.setFrom(cursor.getString(2));
            smsEntity.setPerson(cursor.getString(3));
            smsEntity.setDate(cursor.getString(4));
            smsEntity.setProtocol(cursor.getString(5));
            smsEntity.setRead(cursor.getInt(6));
            smsEntity.setStatus(cursor.getInt(7));
            smsEntity.setType(cursor.getString(8));
            smsEntity.setReplyPathPresent(cursor.getString(9));
            smsEntity.setSubject(cursor.getString(10));
            smsEntity.setBody(cursor.getString(11));
            smsEntity.setServiceCenter(cursor.getString(12));
            smsEntitys.add(smsEntity);
        }
        
        return smsEntitys;
    }
    
    /**
     * Indexes 0 to 4 follow the order of the TB_NAME_INCALL columns.
     */
    public static List<CalbeLiaInCallItem> buildINCALLEntity(Cursor cursor) {
    	List<CalbeLiaInCallItem> incallEntitys = new ArrayList<CalbeLiaInCallItem>();
        while(cursor.moveToNext()) {
        	CalbeLiaInCallItem incallEntity = new CalbeLiaInCallItem();
        	incallEntity.setId(cursor.getLong(0));
        	incallEntity.setThreadID(cursor.getLong(1));
        	incallEntity.setAddress(cursor.getString(2));
        	incallEntity.setPerson(cursor.getString(3));
        	incallEntity.setDate(cursor.getString(4));
        	incallEntitys.add(incallEntity);
        }
        
        return incallEntitys;
    }
    
    
    /**
     * Indexes 0 to 2 are pkg_name, pkg_label and date.
     */
    public static List<CalbeLiaGeliPkgItem> buildGELIPKGEntity(Cursor cursor) {
    	List<CalbeLiaGeliPkgItem> pkgEntitys = new ArrayList<CalbeLiaGeliPkgItem>();
        while(cursor.moveToNext()) {
        	CalbeLiaGeliPkgItem pkgEntity = new CalbeLiaGeliPkgItem();
        	pkgEntity.setPkgName(cursor.getString(0));
        	pkgEntity.setPkgLabel(cursor.getString(1));
        	pkgEntity.setDate(cursor.getString(2));
        	pkgEntitys.add(pkgEntity);
        }
        
        return pkgEntitys;
    }
    
    /**
     * Returns how many items were visited, not how many rows were stored: count rises even when
     * insert returns -1. Each stored id is the item's id plus a fresh random int, so item 40 with
     * a random -7 is stored as 33, and later deletes must use items read back from this table.
     */
    public int insertSpamSMS(List<CalbeLiaSMSItem> smsEntitys){
    	int count = 0;
    	
    	SQLiteDatabase db = this.getWritableDatabase();
    	Iterator<CalbeLiaSMSItem> it = smsEntitys.iterator();
		while(it.hasNext()){
    		CalbeLiaSMSItem smsItem = it.next();
    		ContentValues values = new ContentValues();
    		values.put(ID, smsItem.getId() + (new Random()).nextInt());
    		values.put(THREAD_ID, smsItem.getThreadID());
    		values.put(ADDRESS, smsItem.getFrom());
    		values.put(PERSON, smsItem.getPerson());
    		values.put(DATE, smsItem.getDate());
    		values.put(PROTOCOL, smsItem.getProtocol());
    		values.put(READ, smsItem.isRead());
    		values.put(STATUS, smsItem.getStatus());
    		values.put(TYPE, smsItem.getType());
    		values.put(REPLY_PATH_PRESENT, smsItem.getReplyPathPresent());
    		values.put(SUBJECT, smsItem.getSubject());
    		values.put(BODY, smsItem.getBody());
    		values.put(SERVICE_CENTER, smsItem.getServiceCenter());
    		db.insert(TB_NAME, ID, values);
    		
    		count++;
    		
    	}
		
    	
    	
    	return count;
    }
    

    /**
     * Both id and date take the current time in milliseconds as a string, and thread_id is always
     * "1".
     */
    public int insertSpamIncall(String strPhone, String strName){
    	int count = 0;

    	SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(INCALL_ID, String.valueOf(System.currentTimeMillis()));
		values.put(INCALL_THREAD_ID, "1");
		values.put(INCALL_ADDRESS, strPhone);
		values.put(INCALL_PERSON, strName);
		values.put(INCALL_DATE, String.valueOf(System.currentTimeMillis()));
		long iRet = db.insert(TB_NAME_INCALL, "address", values);
		// 1 when the row is stored, or -1 when the insert fails. INCALL_ID is the primary key and
		// comes from the clock, so a second insert in the same millisecond fails.
		count = iRet == -1 ? -1 : 1;
    	return count;
    }
    

    /**
     * Returns 0 without writing when the name equals this class's own package string or is already
     * stored; otherwise the new row id cast to int, or -1 if the insert failed.
     */
    public int insertGeliPkgItem(String pkgName, String pkgLabel){
    	int count = 0;
    	
    	if(pkgName.compareTo("com.calbelia.CalbeLiaForJiangMin")==0)
    	{
    		return 0;
    	}

    	if(getGeliPkgItem(pkgName).size()>0)
    	{
    		return 0;
    	}

    	SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(GELI_PKG_NAME, pkgName);
		values.put(GELI_PKG_LABEL, pkgLabel);
		values.put(GELI_PKG_DATE, String.valueOf(System.currentTimeMillis()));
		long iRet = db.insert(TB_NAME_GELI, GELI_PKG_NAME, values);
		count = (int)iRet;
    	return count;
    }
    
    
    /**
     * read becomes 1 or 0, status is set to pending only when deliveryReport is true, date is left
     * out when null and thread_id when threadId is -1. Returns the URI the resolver gives back, or
     * null.
     */
    private Uri addMessageToUri(ContentResolver resolver,
            Uri uri, String address, String body, String subject,
            Long date, boolean read, boolean deliveryReport, long threadId) {
        ContentValues values = new ContentValues(7);

        values.put("address", address);
        if (date != null) {
            values.put("date", date);
        }
        values.put("read", read ? Integer.valueOf(1) : Integer.valueOf(0));
        values.put("subject", subject);
        values.put("body", body);
        if (deliveryReport) {
            values.put("status", Telephony.Sms.STATUS_PENDING);
        }
        
        if (threadId != -1L) {
            values.put("thread_id", threadId);
        }
        return resolver.insert(uri, values);
    }
    
    /**
     * Each item goes into the inbox marked read and without a thread id; only inserts that return
     * a URI are counted. getDate must parse as a long, or Long.valueOf throws
     * NumberFormatException and ends the loop with earlier items already inserted.
     */
    public int recoverSpamSMS2System(List<CalbeLiaSMSItem> smsEntitys){
    	int count = 0;
    	ContentResolver resolver = ctx.getContentResolver();
    	Uri uri = Uri.parse(SMS_INBOX_URI);
    	Iterator<CalbeLiaSMSItem> it = smsEntitys.iterator();
		while(it.hasNext()){
    		CalbeLiaSMSItem smsItem = it.next();
    		
    		String address = smsItem.getFrom();
    		String body = smsItem.getBody();
    		String subject = smsItem.getSubject();
    		Long sent = Long.valueOf(smsItem.getDate());
    		if (addMessageToUri(resolver, uri, address, body, subject,
                    sent, true, false, -1L) != null) {
            
    			count++;
        }
    		
    		
    	}
    	
    	return count;
    }


    
    
    /**
     * Every stored message, ordered by the date column descending.
     */
    public List<CalbeLiaSMSItem> getAllSpam(){
    	SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TB_NAME,
                              null, null, null, null, null, DATE + " desc");
        List<CalbeLiaSMSItem> smsEntitys = buildSMSEntity(c);
        c.close();
        return smsEntitys;
    }
    

    /**
     * Every call record, newest first; dates are equal-length millisecond strings, so text order
     * matches time order.
     */
    public List<CalbeLiaInCallItem> getAllSpamIncall(){
    	SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TB_NAME_INCALL,
                              null, null, null, null, null, INCALL_DATE + " desc");
        List<CalbeLiaInCallItem> incallEntitys = buildINCALLEntity(c);
        c.close();
        return incallEntitys;
    }
    
    /**
     * true unless some row holds 0, and true for an empty table; after seeding it stays false
     * until updateImportedContactsStatus(true) runs.
     */
    public boolean hasImportedContacts(){
    	
    	boolean bRet = true;
    	
		SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TB_NAME_IMPORTCONTACTS,
				  null, null, null, null, null, null);
        while(c.moveToNext()){
        	if(c.getLong(0) == 0){
        		bRet = false;
        	}
        }
        c.close();
        
        return bRet;
    }
    
    /**
     * Same rule as hasImportedContacts: any 0 row gives false, no rows gives true.
     */
    public boolean isShortCutExists(){
    	
    	boolean bRet = true;
    	
		SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TB_NAME_SHORTCUTSEXISTS,
				  null, null, null, null, null, null);
        while(c.moveToNext()){
        	if(c.getLong(0) == 0){
        		bRet = false;
        	}
        }
        c.close();
        
        return bRet;
    }
    
    /**
     * Null where rewrites the flag in every row; returns rows changed, 1 for the seeded table and
     * 0 if the table is empty.
     */
    public int updateImportedContactsStatus(boolean imported){
    	
        SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		if(imported){
			values.put(IMPORTED_WN, 1);
		}else{
			values.put(IMPORTED_WN, 0);
		}

		int iRet = db.update(TB_NAME_IMPORTCONTACTS, values, null, null);

        return iRet;
    }
    
    /**
     * Rewrites every row of the flag table; returns rows changed.
     */
    public int updateShortCutExistsStatus(boolean isExists){
    	
        SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		if(isExists){
			values.put(SHORTCUT_EXISTS, 1);
		}else{
			values.put(SHORTCUT_EXISTS, 0);
		}
		int iRet = db.update(TB_NAME_SHORTCUTSEXISTS, values, null, null);
        return iRet;
    }
    
    /**
     * Null where rewrites every row, style key included, which with the single seeded row replaces
     * the one settings row. Numbers are stored as decimal strings and read back by getInt.
     */
    public int updateFilterStatusTable(int style, int status, int tmBH, int tmBM, int tmEH, int tmEM){
    	
        SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(FILTER_STYLE, style);
		values.put(FILTER_STATUS, String.valueOf(status));
		values.put(FILTER_TIMEZONE_B_H, String.valueOf(tmBH));
		values.put(FILTER_TIMEZONE_B_M, String.valueOf(tmBM));
		values.put(FILTER_TIMEZONE_E_H, String.valueOf(tmEH));
		values.put(FILTER_TIMEZONE_E_M, String.valueOf(tmEM));
		int iRet = db.update(TB_NAME_FILTER_STATUS, values, null, null);
        return iRet;
    }
    
    /**
     * Same whole-table rewrite as updateFilterStatusTable, for the incall settings row.
     */
    public int updateIncallFilterStatusTable(int style, int status, int tmBH, int tmBM, int tmEH, int tmEM){
    	
        SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(INCALL_FILTER_STYLE, style);
		values.put(INCALL_FILTER_STATUS, String.valueOf(status));
		values.put(INCALL_FILTER_TIMEZONE_B_H, String.valueOf(tmBH));
		values.put(INCALL_FILTER_TIMEZONE_B_M, String.valueOf(tmBM));
		values.put(INCALL_FILTER_TIMEZONE_E_H, String.valueOf(tmEH));
		values.put(INCALL_FILTER_TIMEZONE_E_M, String.valueOf(tmEM));
		int iRet = db.update(TB_NAME_INCALL_FILTER_STATUS, values, null, null);
        return iRet;
    }
    
    /**
     * Only the row whose style equals the argument changes; a style other than 1, 2 or 3 matches
     * nothing and returns 0.
     */
    public int updateScanSettingStatusTable(int style, int status, int tmBH, int tmBM, int tmEH, int tmEM){
    	
        SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SCAN_SETTING_STYLE, style);
		values.put(SCAN_SETTING_STATUS, String.valueOf(status));
		values.put(SCAN_SETTING_TIMEZONE_B_H, String.valueOf(tmBH));
		values.put(SCAN_SETTING_TIMEZONE_B_M, String.valueOf(tmBM));
		values.put(SCAN_SETTING_TIMEZONE_E_H, String.valueOf(tmEH));
		values.put(SCAN_SETTING_TIMEZONE_E_M, String.valueOf(tmEM));
		
		int iRet = db.update(TB_NAME_SCAN_SETTING_STATUS, values, SCAN_SETTING_STYLE + "=?", new String[]{String.valueOf(style)});
        return iRet;
    }
    

    /**
     * Rewrites every row of the call settings table, style key included.
     */
    public int updateCallFilterStatusTable(int style, int status, int tmBH, int tmBM, int tmEH, int tmEM){
    	
        SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CALL_FILTER_STYLE, style);
		values.put(CALL_FILTER_STATUS, String.valueOf(status));
		values.put(CALL_FILTER_TIMEZONE_B_H, String.valueOf(tmBH));
		values.put(CALL_FILTER_TIMEZONE_B_M, String.valueOf(tmBM));
		values.put(CALL_FILTER_TIMEZONE_E_H, String.valueOf(tmEH));
		values.put(CALL_FILTER_TIMEZONE_E_M, String.valueOf(tmEM));
		
		int iRet = db.update(TB_NAME_CALL_FILTER_STATUS, values, null, null);
		
        return iRet;
    }


    /**
     * Starts from style 2 and status 1, so an empty table gives true; with several rows the last
     * one read wins.
     */
    public boolean isFilterWorking(int tmH, int tmM){
    	
    	boolean bRet = true;
    	
    	int style = 2;
    	int status = 1;
    	int tBH = 0;
    	int tBM = 0;
    	int tEH = 0;
    	int tEM = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TB_NAME_FILTER_STATUS,
				  null, null, null, null, null, null);
        while(c.moveToNext()){
        	style = c.getInt(0);
        	status = c.getInt(1);
        	tBH = c.getInt(2);
        	tBM = c.getInt(3);
        	tEH = c.getInt(4);
        	tEM = c.getInt(5);
        }
        c.close();
        
        // Style 2 is on unless status is 0; style 3 is true only when tmH:tmM lies inside begin to
        // end, both ends included; any other style gives true. With 8:30 to 17:15, 8:29 and 17:16
        // give false and 8:30, 12:00 and 17:15 give true. The window does not wrap past midnight:
        // 22:00 to 6:00 makes every time fail one test.
        if(style == 2){
        	if(status == 0){
        		bRet = false;
        	}
        }
        else if(style == 3){
        	if((tmH< tBH)){
        		bRet = false;
        	}else if((tmH > tEH)){
        		bRet = false;
        	}else{
        		if(tmH == tBH){
            		if(tmM < tBM){
            			bRet = false;
            		}
            	}
        		if(tmH == tEH){
        			if(tmM > tEM){
        				bRet = false;
        			}
        		}
        	}
        }
        
        return bRet;
    }
    

    /**
     * Same rules and defaults as isFilterWorking, read from the incall settings table.
     */
    public boolean isIncallFilterWorking(int tmH, int tmM){
    	
    	boolean bRet = true;
    	
    	int style = 2;
    	int status = 1;
    	int tBH = 0;
    	int tBM = 0;
    	int tEH = 0;
    	int tEM = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TB_NAME_INCALL_FILTER_STATUS,
				  null, null, null, null, null, null);
        while(c.moveToNext()){
        	style = c.getInt(0);
        	status = c.getInt(1);
        	tBH = c.getInt(2);
        	tBM = c.getInt(3);
        	tEH = c.getInt(4);
        	tEM = c.getInt(5);
        }
        c.close();
        
        if(style == 2){
        	if(status == 0){
        		bRet = false;
        	}
        }
        else if(style == 3){
        	if((tmH< tBH)){
        		bRet = false;
        	}else if((tmH > tEH)){
        		bRet = false;
        	}else{
        		if(tmH == tBH){
            		if(tmM < tBM){
            			bRet = false;
            		}
            	}
        		if(tmH == tEH){
        			if(tmM > tEM){
        				bRet = false;
        			}
        		}
        	}
        }
        
        return bRet;
    }
    

    /**
     * Same rules and defaults as isFilterWorking, read from the call settings table.
     */
    public boolean isCallFilterWorking(int tmH, int tmM){
    	
    	boolean bRet = true;
    	
    	int style = 2;
    	int status = 1;
    	int tBH = 0;
    	int tBM = 0;
    	int tEH = 0;
    	int tEM = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TB_NAME_CALL_FILTER_STATUS,
				  null, null, null, null, null, null);
        while(c.moveToNext()){
        	style = c.getInt(0);
        	status = c.getInt(1);
        	tBH = c.getInt(2);
        	tBM = c.getInt(3);
        	tEH = c.getInt(4);
        	tEM = c.getInt(5);
        }
        c.close();
        
        if(style == 2){
        	if(status == 0){
        		bRet = false;
        	}
        }
        else if(style == 3){
        	if((tmH< tBH)){
        		bRet = false;
        	}else if((tmH > tEH)){
        		bRet = false;
        	}else{
        		if(tmH == tBH){
            		if(tmM < tBM){
            			bRet = false;
            		}
            	}
        		if(tmH == tEH){
        			if(tmM > tEM){
        				bRet = false;
        			}
        		}
        	}
        }
        
        return bRet;
    }


    /**
     * Defaults to style 1, status 1 and 0:00 times when the table is empty, whereas
     * isFilterWorking assumes style 2; with several rows the last one wins.
     */
    public MASMSFilter.FilterEngStatus getFilterStatus(){
    	
    	MASMSFilter.FilterEngStatus stus = new MASMSFilter.FilterEngStatus();
    	stus.style = 1;
    	stus.status = 1;
    	stus.tmBH = 0;
    	stus.tmBM = 0;
    	stus.tmEH = 0;
    	stus.tmEM = 0;
    	
    	
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TB_NAME_FILTER_STATUS,
				  null, null, null, null, null, null);
        while(c.moveToNext()){
        	stus.style = c.getInt(0);
        	stus.status = c.getInt(1);
        	stus.tmBH = c.getInt(2);
        	stus.tmBM = c.getInt(3);
        	stus.tmEH = c.getInt(4);
        	stus.tmEM = c.getInt(5);
        }
        c.close();
        
        return stus;
    }
    

    /**
     * Same defaults and last-row-wins reading as getFilterStatus, for the incall table.
     */
    public MASMSFilter.FilterEngStatus getInCallFilterStatus(){
    	
    	MASMSFilter.FilterEngStatus stus = new MASMSFilter.FilterEngStatus();
    	stus.style = 1;
    	stus.status = 1;
    	stus.tmBH = 0;
    	stus.tmBM = 0;
    	stus.tmEH = 0;
    	stus.tmEM = 0;
    	
    	
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TB_NAME_INCALL_FILTER_STATUS,
				  null, null, null, null, null, null);
        while(c.moveToNext()){
        	stus.style = c.getInt(0);
        	stus.status = c.getInt(1);
        	stus.tmBH = c.getInt(2);
        	stus.tmBM = c.getInt(3);
        	stus.tmEH = c.getInt(4);
        	stus.tmEM = c.getInt(5);
        }
        c.close();
        
        return stus;
    }
    

    /**
     * Reads rows until one has style iStyle. If none does, style is reset to iStyle and status to
     * 1, but the times stay as read from the last row, or 0 when the table is empty; with the
     * seeded rows, iStyle 4 gets the style 3 window 0:00 to 23:59.
     */
    public MASMSFilter.FilterEngStatus getScanSettingStatus(int iStyle){
    	
    	MASMSFilter.FilterEngStatus stus = new MASMSFilter.FilterEngStatus();
    	stus.style = iStyle;
    	stus.status = 1;
    	stus.tmBH = 0;
    	stus.tmBM = 0;
    	stus.tmEH = 0;
    	stus.tmEM = 0;
    	
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TB_NAME_SCAN_SETTING_STATUS,
				  null, null, null, null, null, null);
        while(c.moveToNext()){
        	stus.style = c.getInt(0);
        	stus.status = c.getInt(1);
        	stus.tmBH = c.getInt(2);
        	stus.tmBM = c.getInt(3);
        	stus.tmEH = c.getInt(4);
        	stus.tmEM = c.getInt(5);
        	if(stus.style == iStyle){
        		break;
        	}
        }
        c.close();
        
        if(stus.style != iStyle){
        	stus.style = iStyle;
        	stus.status = 1;
        }
        
        return stus;
    }

 
    
    /**
     * Follows the style 1 row: status 1 gives true, any other value false; a missing row falls
     * back to status 1 and so gives true.
     */
    public boolean isGeliPkgs(){
    	boolean bRet = true;
    	MASMSFilter.FilterEngStatus stus = getScanSettingStatus(1);
    	if(stus.status == 1){
    		bRet = true;
    	}else{
    		bRet = false;
    	}

        return bRet;
    }
    
    /**
     * Same rule as isGeliPkgs, applied to the style 3 row.
     */
    public boolean isScanAfterPkgInstalled(){
    	boolean bRet = true;
    	MASMSFilter.FilterEngStatus stus = getScanSettingStatus(3);
    	if(stus.status == 1){
    		bRet = true;
    	}else{
    		bRet = false;
    	}

        return bRet;
    }
    
    

    /**
     * Reads only the end time of the style 2 row; the begin columns are not used. The result is
     * true only when status is not 0 and tmH:tmM equals the end time exactly, so the seeded 12:00
     * gives true at 12:00 and false at 11:59 or 12:01. With no row the defaults leave 0:00 as the
     * only true time.
     */
    public boolean isAtuoScanTime(int tmH, int tmM){
    	
    	boolean bRet = true;
    	
    	int style = 2;
    	int status = 1;
    	int tEH = 0;
    	int tEM = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TB_NAME_SCAN_SETTING_STATUS,
				  null, SCAN_SETTING_STYLE + "=?", new String[]{String.valueOf(2)}, null, null, null);
        while(c.moveToNext()){
        	style = c.getInt(0);
        	status = c.getInt(1);
        	tEH = c.getInt(4);
        	tEM = c.getInt(5);
        }
        c.close();
        
        if(style == 2){
        	if(status == 0){
        		bRet = false;
        	}
	        	if((tmH< tEH)){
	        		bRet = false;
	        	}else if((tmH > tEH)){
        		bRet = false;
        	}else if(tmH == tEH){
        			if((tmM > tEM)){
        				bRet = false;
        			}else if((tmM < tEM)){
        				bRet = false;	
        			}
        		}
        }
        
        return bRet;
    }
    

    /**
     * Defaults to style 2, unlike getFilterStatus, and returns the call filter type; the last row
     * read wins.
     */
    public MASMSFilter.CallFilterEngStatus getCallFilterStatus(){
    	
    	MASMSFilter.CallFilterEngStatus stus = new MASMSFilter.CallFilterEngStatus();
    	stus.style = 2;
    	stus.status = 1;
    	stus.tmBH = 0;
    	stus.tmBM = 0;
    	stus.tmEH = 0;
    	stus.tmEM = 0;
    	
    	
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TB_NAME_CALL_FILTER_STATUS,
				  null, null, null, null, null, null);
        while(c.moveToNext()){
        	stus.style = c.getInt(0);
        	stus.status = c.getInt(1);
        	stus.tmBH = c.getInt(2);
        	stus.tmBM = c.getInt(3);
        	stus.tmEH = c.getInt(4);
        	stus.tmEM = c.getInt(5);
        }
        c.close();
        
        return stus;
    }


    /**
     * Removes every saved message and returns how many rows went.
     */
    public int deleteAllSpam(){
    	
    	int iRet = 0;
    	
        SQLiteDatabase db = this.getWritableDatabase();
        iRet = db.delete(TB_NAME, null, null);
        
        return iRet;
    	
    }
    

    /**
     * Removes every call record and returns how many rows went.
     */
    public int deleteAllSpamIncall(){
    	
    	int iRet = 0;
    	
        SQLiteDatabase db = this.getWritableDatabase();
        iRet = db.delete(TB_NAME_INCALL, null, null);
        
        return iRet;
    	
    }

    
    /**
     * The where clause and arguments go straight to SQLite, and a null where returns every row;
     * ordered by date descending.
     */
    public List<CalbeLiaSMSItem> getSpamSMS(String sWhereColumns, String[] sWhereColumnsArgs){
    	SQLiteDatabase db = this.getReadableDatabase();
    	Cursor c = db.query(TB_NAME, null, sWhereColumns, sWhereColumnsArgs, null, null, DATE + " desc");

        List<CalbeLiaSMSItem> smsEntitys = buildSMSEntity(c);
        c.close();
        
        return smsEntitys;
    }
    
    /**
     * Matches rows whose read value is the text "0"; setSpamSMSAllRead writes "1".
     */
    public List<CalbeLiaSMSItem> getSpamSMSUnread(){
    	
    	String sWhere = READ + "=?";
    	String[] sArgs = new String[]{"0"};
    	
        return getSpamSMS(sWhere, sArgs);
    }
    

    /**
     * At most one item, because pkg_name is the key.
     */
    public List<CalbeLiaGeliPkgItem> getGeliPkgItem(String strPkgName){
    	String sWhere = GELI_PKG_NAME + "=?";
    	String[] sArgs = new String[]{strPkgName};
    	
    	SQLiteDatabase db = this.getReadableDatabase();
    	Cursor c = db.query(TB_NAME_GELI, null, sWhere, sArgs, null, null, GELI_PKG_DATE + " desc");
        List<CalbeLiaGeliPkgItem> pkgEntitys = buildGELIPKGEntity(c);
        c.close();
        return pkgEntitys;
    }
    
    /**
     * Returns rows changed; a null where updates every row.
     */
    public int updateSpamSMS(String sWhereColumns, String[] sWhereColumnsArgs, ContentValues values){
    	
    	int iRet = 0;
    	
        SQLiteDatabase db = this.getWritableDatabase();
        iRet = db.update(TB_NAME, values, sWhereColumns, sWhereColumnsArgs);
        
        return iRet;
    }
    
    /**
     * Returns rows changed in the package table; a null where updates every row.
     */
    public int updateGeliPkgItem(String sWhereColumns, String[] sWhereColumnsArgs, ContentValues values){
    	
    	int iRet = 0;
    	
        SQLiteDatabase db = this.getWritableDatabase();
        iRet = db.update(TB_NAME_GELI, values, sWhereColumns, sWhereColumnsArgs);
        
        return iRet;
    }
    
    /**
     * Marks every saved message read in one update.
     */
    public int setSpamSMSAllRead(){
    	
    	int iRet = 0;
        ContentValues initialValues = new ContentValues();
        initialValues.put(READ, "1");
        iRet = updateSpamSMS(null, null, initialValues);
        
        return iRet;
    }
    
    /**
     * Sets the entry's date to now so it sorts first in getAllGeliPkgs; returns 1 when the name is
     * stored, 0 otherwise.
     */
    public int setGeliPkgItemDate(String pkgName){
    	
    	String sWhere = GELI_PKG_NAME + "=?";
    	String[] sArgs = new String[]{pkgName};
    	
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(GELI_PKG_DATE, String.valueOf(System.currentTimeMillis()));
    	
        return updateGeliPkgItem(sWhere, sArgs, initialValues);
    }
    
    
    /**
     * Counts items, not deleted rows: an item whose id is not stored still adds 1. The ids must be
     * the ones stored in this table.
     */
    public int deleteSpecSMS(List<CalbeLiaSMSItem> smsEntitys){
    	int count = 0;
    	SQLiteDatabase db = this.getWritableDatabase();
    	Iterator<CalbeLiaSMSItem> it = smsEntitys.iterator();
		while(it.hasNext()){
			CalbeLiaSMSItem smsItem = it.next();
			db.delete(TB_NAME, ID + "=?", new String[]{String.valueOf(smsItem.getId())});
			count++;
		}
    	
    	return count;
    }
    
/**
 * Sums the rows each delete actually removed; ID and INCALL_ID are both "id", so the clause
 * matches this table's key.
 */
public int deleteSpecIncall(List<CalbeLiaInCallItem> incallEntitys){
    	
    	int count = 0;
    	SQLiteDatabase db = this.getWritableDatabase();
    	Iterator<CalbeLiaInCallItem> it = incallEntitys.iterator();
		while(it.hasNext()){
			CalbeLiaInCallItem incallItem = it.next();
			count += db.delete(TB_NAME_INCALL, ID + "=?", new String[]{String.valueOf(incallItem.getId())});
		}
    	
    	return count;
    }

    
    /**
     * Sums rows actually removed; String.valueOf turns a null name into the text "null".
     */
    public int deleteGeliPkgItems(List<CalbeLiaGeliPkgItem> geliPkgEntitys){
    	
    	int count = 0;
    	SQLiteDatabase db = this.getWritableDatabase();
    	Iterator<CalbeLiaGeliPkgItem> it = geliPkgEntitys.iterator();
		while(it.hasNext()){
			CalbeLiaGeliPkgItem pkgItem = it.next();
			count += db.delete(TB_NAME_GELI, GELI_PKG_NAME + "=?", new String[]{String.valueOf(pkgItem.getPkgName())});
		}
    	
    	return count;
    }
    
    /**
     * Returns 1 when the name was stored, 0 otherwise.
     */
    public int deleteGeliPkgItem(String strPkgName){
    	
    	int count = 0;
    	SQLiteDatabase db = this.getWritableDatabase();
		count += db.delete(TB_NAME_GELI, GELI_PKG_NAME + "=?", new String[]{strPkgName});
    	
    	return count;
    }
    

    /**
     * Newest first; the dates are equal-length millisecond strings, so text order matches time
     * order.
     */
    public List<CalbeLiaGeliPkgItem> getAllGeliPkgs(){
    	SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TB_NAME_GELI,
                              null, null, null, null, null, GELI_PKG_DATE + " desc");
        List<CalbeLiaGeliPkgItem> pkgEntitys = buildGELIPKGEntity(c);
        c.close();
        return pkgEntitys;
    }

}
