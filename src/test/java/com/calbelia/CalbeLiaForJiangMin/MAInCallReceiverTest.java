/*
 * Sends phone state broadcasts through the app's receiver and checks how MASMSFilter,
 * MASMSDbHelper and MAGlobolSettings react. setUp grants phone and contact permissions and empties
 * both lists and the blocked-call log. It also turns the in-call filter on in style 2 and selects
 * block role 0 with the after-call prompt on, so each test starts from the same state. A ringing
 * number is either blocked, logged and notified, or saved as the current phone; a later idle state
 * opens MACallEndNotify for the saved number.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MAInCallReceiverTest {
	Application app;
	MASMSFilter filter;
	MASMSDbHelper db;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_CONTACTS);
		filter = MASMSFilter.getMASmsFilter(app);
		filter.msfeRemoveAllNumber(0);
		filter.msfeRemoveAllNumber(1);
		db = MASMSDbHelper.getDBHelper(app);
		db.deleteAllSpamIncall();
		db.updateIncallFilterStatusTable(2, 1, 0, 0, 23, 59);
		MAGlobolSettings.SetIncallBlockRole(0);
		MAGlobolSettings.SetNotifyIncallBlock(1);
	}

	/**
	 * Builds PHONE_STATE_CHANGED with the given state, adding the incoming number extra only when
	 * number is not null. Idling runs the receiver before the caller checks.
	 */
	void phoneState(String state, String number) {
		Intent it = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		it.putExtra(TelephonyManager.EXTRA_STATE, state);
		if (number != null)
			it.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		app.sendBroadcast(it);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ringingBlockedNumberIsEndedLoggedAndNotified() {
		filter.msfeAddBalckNumber(new String[] { "Spammer", "13800000001" });
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13800000001");
		// The blocked call is logged once, with the name taken from its black list entry.
		List<CalbeLiaInCallItem> calls = db.getAllSpamIncall();
		assertEquals(1, calls.size());
		assertEquals("13800000001", calls.get(0).getAddress());
		assertEquals("Spammer", calls.get(0).getPerson());
		// The notification is found under the id R.string.ma_incallfilter_catched, and its content
		// intent opens MASpamINCALLList.
		Notification n = shadowOf(CalbeLiaNotification.getNotificationMng(app).mNM)
				.getNotification(R.string.ma_incallfilter_catched);
		assertEquals(MASpamINCALLList.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13900000002");
		assertEquals(1, db.getAllSpamIncall().size());
		// the blocked call left no number for the after-call prompt; the other one did
		assertEquals("13900000002", MAGlobolSettings.GetCDMACurrentPhone());

		// With the status off, the same black number rings through unlogged.
		db.updateIncallFilterStatusTable(2, 0, 0, 0, 23, 59);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13800000001");
		assertEquals(1, db.getAllSpamIncall().size());
	}

	@Test
	public void idleAfterUnknownCallOpensPromptThatAddsToALists() {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13900000003");
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, "");
		// After ringing and then idle, the prompt carries the saved number under
		// current-ringing-call, and the saved number is cleared.
		Intent prompt = shadowOf(app).getNextStartedActivity();
		assertEquals(MACallEndNotify.class.getName(), prompt.getComponent().getClassName());
		assertEquals("13900000003", prompt.getStringExtra("current-ringing-call"));
		assertEquals("", MAGlobolSettings.GetCDMACurrentPhone());

		// The black button with a typed name adds Bob and the number to the black list and closes
		// the prompt.
		MACallEndNotify a = Robolectric.buildActivity(MACallEndNotify.class, prompt).setup().get();
		((EditText) a.findViewById(R.id.macallendnumbername_edit)).setText("Bob");
		a.findViewById(R.id.btnmacallendblack).performClick();
		assertTrue(a.isFinishing());
		assertTrue(filter.isNumberInBlack("13900000003"));
		assertArrayEquals(new String[] { "Bob", "13900000003" }, filter.msfeGetNumbers(1));

		a = Robolectric.buildActivity(MACallEndNotify.class, prompt).setup().get();
		// The white button on a fresh prompt for the same number puts it on the white list.
		a.findViewById(R.id.btnmacallendwhite).performClick();
		assertTrue(filter.isNumberInWhite("13900000003"));

		// Cancel on a prompt for a different number adds it to neither list.
		prompt.putExtra("current-ringing-call", "13900000004");
		a = Robolectric.buildActivity(MACallEndNotify.class, prompt).setup().get();
		a.findViewById(R.id.btnmacallendcancel).performClick();
		assertTrue(a.isFinishing());
		assertFalse(filter.isNumberInBlack("13900000004") || filter.isNumberInWhite("13900000004"));

		// a number on a list, or the prompt turned off, opens nothing
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13900000003");
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, "");
		MAGlobolSettings.SetNotifyIncallBlock(0);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13900000005");
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, "");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void stateChangeWithoutTheNumberIsLeftAlone() {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13900000006");
		// Ringing with no number extra, under any of the four roles, leaves the saved number
		// unchanged.
		for (int role = 0; role < 4; role++) {
			MAGlobolSettings.SetIncallBlockRole(role);
			phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
		}
		assertEquals("13900000006", MAGlobolSettings.GetCDMACurrentPhone());
		// Idle without the number extra opens nothing, while idle with it opens the prompt for the
		// number saved while ringing. The earlier test shows that an empty value is enough.
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertNull(shadowOf(app).getNextStartedActivity());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, "13900000006");
		assertEquals("13900000006", shadowOf(app).getNextStartedActivity().getStringExtra("current-ringing-call"));
	}
}
