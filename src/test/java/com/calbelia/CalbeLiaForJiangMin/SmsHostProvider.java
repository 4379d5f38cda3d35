/*
 * Serves the SMS and contacts URIs from one in-memory SQLite database made in onCreate. The sms
 * authority maps to the sms table, and any other authority maps to phones. For sms, the first path
 * segment narrows the rows: inbox adds type=1, a number adds _id=N, and anything else leaves the
 * caller's selection as it is. Inserts and deletes notify observers of the URI; updates do not.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The host's part in tests: the system SMS provider (content://sms, inbox = type 1) and the
 * contacts phones (content://com.android.contacts/data/phones), in an in-memory database.
 */
public class SmsHostProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null factory gives an in-memory database, so each provider instance starts empty.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person TEXT,"
				+ " date INTEGER, protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1,"
				+ " type INTEGER DEFAULT 1, reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT)");
		return true;
	}

	private static boolean isSms(Uri uri) {
		return "sms".equals(uri.getAuthority());
	}

	private static String where(Uri uri, String selection) {
		String seg = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		String own = seg.equals("inbox") ? "type=1" : seg.matches("\\d+") ? "_id=" + seg : null;
		if (own == null)
			return selection;
		// The caller's selection is wrapped in parentheses so an OR in it cannot escape the AND,
		// e.g. type=1 AND (address=? OR read=0).
		return selection == null ? own : own + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if (!isSms(uri)) // no LOCALIZED collation here
			return db.query("phones", projection, selection, args, null, null, null);
		// Only sms queries get the path filter and the sort order.
		return db.query("sms", projection, where(uri, selection), args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The table is picked by authority as in query; the returned URI appends the new row id,
		// which is -1 if the insert failed.
		long id = db.insert(isSms(uri) ? "sms" : "phones", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Deletes and updates always act on sms, whatever the authority.
		int n = db.delete("sms", where(uri, selection), args);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("sms", values, where(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is given for any URI.
		return null;
	}
}
