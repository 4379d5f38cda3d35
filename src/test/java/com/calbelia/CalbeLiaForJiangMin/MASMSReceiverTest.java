/*
 * Builds raw SMS-DELIVER PDUs and sends them as an ordered SMS_RECEIVED broadcast, so
 * MASMSReceiver sees them ahead of a priority-0 counting receiver. Each test starts with the
 * filter on and an empty spam table, both set through the shared MASMSDbHelper. A spam text must
 * stop the broadcast, be stored whole, and raise a notification that opens MASpamSMSList. An
 * ordinary text, a filter that is off, or a body naming the product must reach the counter
 * instead.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MASMSReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final MASMSDbHelper db = MASMSDbHelper.getDBHelper(app);
	/**
	 * Counts broadcasts that get past MASMSReceiver; zero after a spam text shows that the text
	 * went no further.
	 */
	private int passedOn;

	@Before
	public void setUp() {
		// The second argument is the one filterOffOrProductNameLetsSpamThrough flips to 0 to
		// switch filtering off; here it is 1.
		db.updateFilterStatusTable(2, 1, 0, 0, 23, 59);
		// Without this, rows from earlier tests would break the spam-count assertions.
		db.deleteAllSpam();
		// a later receiver in the ordered broadcast sees whatever MASMSReceiver lets through
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(0);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) { passedOn++; }
		}, filter);
	}

	/** An SMS-DELIVER PDU: service centre, sender, UCS-2 body; part of total parts when total > 1. */
	static byte[] pdu(String from, String body, int part, int total) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] smsc = bcd("8613800100500");
		// The SMSC length byte counts the type-of-address octet too, so 7 digit bytes give 8.
		o.write(smsc.length + 1);
		// 0x91 marks an international number, which is why the stored service centre gains a
		// leading "+" ("+8613800100500").
		o.write(0x91);
		o.write(smsc, 0, smsc.length);
		// 0x04 is a plain SMS-DELIVER; 0x44 also sets the user-data-header bit that multipart
		// messages need.
		o.write(total > 1 ? 0x44 : 0x04);
		// The originating address length is a digit count, not a byte count: "13800000001" gives
		// 11, packed into 6 bytes.
		o.write(from.length());
		// 0x81 is the unknown/ISDN type, so the sender is read back without a "+".
		o.write(0x81);
		byte[] oa = bcd(from);
		o.write(oa, 0, oa.length);
		o.write(0x00);
		// Protocol id 0, then data coding 0x08 (UCS-2), which matches the UTF-16BE body below.
		o.write(0x08);
		// A fixed 7-octet service-centre timestamp; the receiver test checks only that the stored
		// date is not older than the send time.
		o.write(new byte[] { 0x62, 0x21, 0x71, 0x21, 0x43, 0x00, 0x23 }, 0, 7);
		byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
		// Concatenation header: header length 5, element 0x00 (8-bit reference), element length 3,
		// reference 0x2A shared by all parts, total, then this part's number.
		byte[] udh = { 0x05, 0x00, 0x03, 0x2A, (byte) total, (byte) part };
		// For UCS-2 the user-data length is in octets and includes the header: "可代开发" is 8 bytes,
		// plus 6 gives 14.
		o.write(ud.length + (total > 1 ? 6 : 0));
		if (total > 1)
			o.write(udh, 0, 6);
		o.write(ud, 0, ud.length);
		return o.toByteArray();
	}

	/**
	 * Packs digits as swapped BCD: even positions go to the low nibble and odd positions to the
	 * high one. "123" becomes 0x21 then 0x03. An odd length pads the last high nibble with F, so
	 * that byte becomes 0xF3.
	 */
	private static byte[] bcd(String digits) {
		byte[] b = new byte[(digits.length() + 1) / 2];
		for (int i = 0; i < digits.length(); i++)
			b[i / 2] |= (digits.charAt(i) - '0') << (i % 2 * 4);
		if (digits.length() % 2 == 1)
			b[b.length - 1] |= 0xF0;
		return b;
	}

	/**
	 * Every part gets the same sender and its 1-based number out of parts.length, so the receiver
	 * can join the parts in order.
	 */
	private void receive(String from, String... parts) {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++)
			pdus[i] = pdu(from, parts[i], i + 1, parts.length);
		Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED");
		i.putExtra("pdus", pdus);
		// The broadcast must be ordered so that a higher-priority receiver can keep it from the
		// counter.
		app.sendOrderedBroadcast(i, null);
		// Runs the queued deliveries on the main looper before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void spamIsAbortedNotifiedAndStored() {
		long before = System.currentTimeMillis();
		receive("13800000001", "可代开发", "票，请联系");
		assertEquals(0, passedOn);
		List<CalbeLiaSMSItem> spam = db.getAllSpam();
		assertEquals(1, spam.size());
		assertEquals("13800000001", spam.get(0).getFrom());
		// The two parts come back as one body, in part order.
		assertEquals("可代开发票，请联系", spam.get(0).getBody());
		assertEquals("+8613800100500", spam.get(0).getServiceCenter());
		// The stored date is the time of receipt, not the PDU timestamp.
		assertTrue(Long.parseLong(spam.get(0).getDate()) >= before);
		Notification n = shadowOf(CalbeLiaNotification.getNotificationMng(app).mNM)
				.getNotification(R.string.ma_smsfilter_catched);
		assertEquals(MASpamSMSList.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// An ordinary text from the same sender passes through and adds nothing to the spam table.
		receive("13800000001", "明天见");
		assertEquals(1, passedOn);
		assertEquals(1, db.getAllSpam().size());
	}

	@Test
	public void filterOffOrProductNameLetsSpamThrough() {
		// Holds a spam word but names the product, so it passes.
		receive("13800000001", "中奖了，来自CalbeLia");
		db.updateFilterStatusTable(2, 0, 0, 0, 23, 59);
		receive("13800000001", "中奖了");
		assertEquals(2, passedOn);
		assertEquals(0, db.getAllSpam().size());
	}
}
