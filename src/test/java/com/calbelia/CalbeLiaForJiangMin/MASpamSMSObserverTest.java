/*
 * Sets up a test SMS provider for the inbox and contacts, turns the filter on and creates
 * CalbeLiaService, which starts the inbox observation these tests depend on. Inserting a text into
 * the inbox and idling the main looper lets the observer act on it. Spam is taken out of the inbox
 * and kept in the spam table while the filter is on, and stays once it is off. getSMSFromInbox
 * lists each inbox sender once, with its contact name.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MASpamSMSObserverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();
	private static final Uri INBOX = Uri.parse("content://sms/inbox");
	/**
	 * Each insert adds 1000 ms first, so every text is newer than the one before.
	 */
	private long date = 1300000000000L;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(SmsHostProvider.class, "sms");
		// The same provider class also answers the contacts authority used for name lookup.
		Robolectric.setupContentProvider(SmsHostProvider.class, "com.android.contacts");
		MASMSDbHelper.getDBHelper(app).updateFilterStatusTable(2, 1, 0, 0, 23, 59);
		// the observer is an app singleton; an earlier test's registration ended with its run
		ReflectionHelpers.setStaticField(MASpamSMSObserver.class, "mSmsObserver", null);
		Robolectric.buildService(CalbeLiaService.class).create();
	}

	private void sms(String from, String body) {
		ContentValues v = new ContentValues();
		v.put("address", from);
		v.put("body", body);
		v.put("date", date += 1000);
		cr.insert(INBOX, v);
		// Delivers the content-change notice to the observer before counts are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int count() {
		Cursor c = cr.query(INBOX, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void deletesSpamFromInboxWhileFilterOn() {
		// The spam table is not cleared in setUp, so the test compares against its size at the
		// start.
		int stored = MASMSDbHelper.getDBHelper(app).getAllSpam().size();
		sms("13800000001", "明天见");
		sms("13800000002", "可代开发票");
		assertEquals(1, count());
		assertEquals(stored + 1, MASMSDbHelper.getDBHelper(app).getAllSpam().size()); // kept in the spam box
		// Once the filter is off, the same spam text stays in the inbox.
		MASMSDbHelper.getDBHelper(app).updateFilterStatusTable(2, 0, 0, 0, 23, 59);
		sms("13800000002", "可代开发票");
		assertEquals(2, count());
	}

	@Test
	public void inboxSendersForBatchImport() {
		ContentValues v = new ContentValues();
		v.put("display_name", "Zhang");
		v.put("data1", "13800000001");
		cr.insert(Uri.parse("content://com.android.contacts/data/phones"), v);
		// Filter off, so all three texts stay in the inbox for the listing.
		MASMSDbHelper.getDBHelper(app).updateFilterStatusTable(2, 0, 0, 0, 23, 59);
		sms("13800000003", "收到");
		sms("13800000001", "明天见");
		sms("13800000001", "好的");
		List<CalbeLiaSMSItem> senders = MASpamSMSObserver.getMASpamSMSObserver(app).getSMSFromInbox();
		// Three texts from two senders give two entries; the sender of the newest text comes
		// first.
		assertEquals(2, senders.size());
		assertEquals("13800000001", senders.get(0).getFrom());
		assertEquals("Zhang", senders.get(0).getPerson());
		// A sender with no matching contact gets an empty name rather than null.
		assertEquals("", senders.get(1).getPerson());
	}
}
