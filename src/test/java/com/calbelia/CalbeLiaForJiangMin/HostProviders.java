package com.calbelia.CalbeLiaForJiangMin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The host's call log, contacts and SMS inbox providers, as small in-memory tables. A query with a
 * selection argument keeps the rows whose key column equals it (contacts: "number = ?").
 */
public class HostProviders {
	static Object[][] calls = {}, contacts = {}, sms = {};

	/** Registers the three providers with the given rows: {number, name, type, date},
	 * {id, name, number} and {id, thread, address, person, date, body}. */
	static void register(Object[][] calls, Object[][] contacts, Object[][] sms) {
		HostProviders.calls = calls;
		HostProviders.contacts = contacts;
		HostProviders.sms = sms;
		Robolectric.setupContentProvider(CallLog.class, "call_log");
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Robolectric.setupContentProvider(Sms.class, "sms");
	}

	public abstract static class Table extends ContentProvider {
		abstract String[] columns();
		abstract Object[][] rows();
		int key() { return 0; }

		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns());
			for (Object[] row : rows())
				if (args == null || args[0].equals(row[key()]))
					c.addRow(row);
			return c;
		}
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	public static class CallLog extends Table {
		String[] columns() { return new String[] { "number", "name", "type", "date" }; }
		Object[][] rows() { return calls; }
	}

	public static class Contacts extends Table {
		String[] columns() { return new String[] { "_id", "display_name", "data1" }; }
		Object[][] rows() { return contacts; }
		int key() { return 2; }
	}

	public static class Sms extends Table {
		String[] columns() { return new String[] { "_id", "thread_id", "address", "person", "date", "body" }; }
		Object[][] rows() { return sms; }
	}
}
