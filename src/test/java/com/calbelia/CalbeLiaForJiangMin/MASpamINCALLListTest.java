/*
 * Fills the blocked-call table with four numbers and opens the list through tile 8 of the main
 * grid. It then checks the rows, the window title and that the blocked-call notification is
 * cleared. The rest of the test drives the row dialog (dial, delete after confirm) and the
 * options-menu delete mode on one activity. Menu item 0 enters delete mode, 2 is OK, 3 is Cancel,
 * 4 is select all and 5 is unselect.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MASpamINCALLListTest {
	/**
	 * Runs pending main-looper work, such as list reloads after a delete.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Inflates a fresh row from the adapter and reads one TextView by id, so no layout pass is
	 * needed.
	 */
	static String text(ListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	static void click(ListView lv, int pos) {
		// Passes the inflated row with the position also used as the row id.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	@Test
	public void tileEightListsBlockedCallsWithRowDialogAndDeleteMode() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MASMSDbHelper db = MASMSDbHelper.getDBHelper(app);
		db.deleteAllSpamIncall();
		for (String n : new String[] { "13800000001", "13800000002", "13800000003", "13800000004" }) {
			// An insert result of -1 means the row was not written; only the first number gets a
			// name.
			assertTrue(db.insertSpamIncall(n, n.endsWith("1") ? "Spammer" : "") != -1);
			Thread.sleep(5); // the row id is the insert time in ms
		}
		CalbeLiaNotification.getNotificationMng(app).notifyExistsSpamInCall(true, "13800000004", "");

		CalbeLia main = Robolectric.buildActivity(CalbeLia.class).setup().get();
		((GridView) main.findViewById(R.id.GridView)).performItemClick(null, 8, 8);
		Intent it = shadowOf(main).getNextStartedActivity();
		ActivityController<MASpamINCALLList> screen = Robolectric.buildActivity(MASpamINCALLList.class, it).setup();
		MASpamINCALLList a = screen.get();
		idle();
		ListView lv = (ListView) a.findViewById(R.id.SpamINCALLListView);
		assertEquals(4, lv.getCount());
		// Newest first: row 0 is the last insert, and its empty name shows as the unknown-number
		// text.
		assertEquals("13800000004", text(lv, 0, R.id.SpamINCALLItemContextWithoutChk));
		assertEquals(a.getString(R.string.ma_unknown_number), text(lv, 0, R.id.SpamINCALLItemFromWithoutChk));
		assertEquals("Spammer", text(lv, 3, R.id.SpamINCALLItemFromWithoutChk));
		assertTrue(text(lv, 3, R.id.SpamINCALLItemDateTimeWithoutChk).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The title ends with the row count.
		assertEquals(a.getString(R.string.viewincallspam) + " : 4", shadowOf(a.getWindow()).getTitle().toString());
		assertNull(shadowOf(CalbeLiaNotification.getNotificationMng(app).mNM).getNotification(R.string.ma_incallfilter_catched));

		// row dialog: dial, then delete after the confirm
		click(lv, 3);
		// Dialog item 0 dials the row's number; row 3 is the oldest entry, 13800000001.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
		click(lv, 3);
		// Item 1 asks to delete, and the row goes only after the positive button.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(3, lv.getCount());
		assertEquals(3, db.getAllSpamIncall().size());

		// delete mode: tick one row and OK; select all, unselect, OK deletes nothing; Cancel
		shadowOf(a).clickMenuItem(0);
		click(lv, 0);
		shadowOf(a).clickMenuItem(2);
		assertEquals(2, lv.getCount());
		assertEquals("13800000003", db.getAllSpamIncall().get(0).getAddress());
		shadowOf(a).clickMenuItem(0);
		// Select all followed by unselect leaves nothing ticked, so OK deletes nothing.
		shadowOf(a).clickMenuItem(4);
		shadowOf(a).clickMenuItem(5);
		shadowOf(a).clickMenuItem(2);
		assertEquals(2, db.getAllSpamIncall().size());
		shadowOf(a).clickMenuItem(0);
		// After Cancel the list is back in plain mode, where a row click opens the dialog again.
		shadowOf(a).clickMenuItem(3);
		click(lv, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(a).clickMenuItem(0);
		shadowOf(a).clickMenuItem(4);
		// Select all then OK empties both the list and the table.
		shadowOf(a).clickMenuItem(2);
		assertEquals(0, lv.getCount());
		assertEquals(0, db.getAllSpamIncall().size());
		AppTestSupport.destroyReleasesService(screen, a.mService);
	}
}
