/*
 * Seeds two spam texts and exercises MASpamSMSList: opening it from tile 7, the checkbox modes in
 * the options menu, and each action of the row dialog. A test SMS provider under the "sms"
 * authority stands in for the inbox, so moves can be counted. Menu items: 0 is delete mode, 1 is
 * move mode, 2 is OK, 3 is Cancel, 4 is select all, 5 is unselect. Row 0 is the newer text
 * (1065800002) and row 1 the older one (13800000001).
 */
package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MASpamSMSListTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final MASMSDbHelper db = MASMSDbHelper.getDBHelper(app);
	/**
	 * Reset by each open; lv is re-read after every idle, so helpers always use the view currently
	 * shown.
	 */
	private ActivityController<MASpamSMSList> screen;
	private MASpamSMSList box;
	private ListView lv;

	@Before
	public void setUp() {
		// Move-to-inbox writes go to this provider, which inbox() then counts.
		Robolectric.setupContentProvider(SmsHostProvider.class, "sms");
		db.deleteAllSpam();
		// The dates differ by 100000 ms so that the list order, newest first, is fixed.
		store("13800000001", "代开发票", "1300000000000");
		store("1065800002", "中奖了", "1300000100000");
	}

	private void store(String from, String body, String date) {
		CalbeLiaSMSItem s = new CalbeLiaSMSItem();
		s.setId(System.currentTimeMillis());
		s.setFrom(from);
		s.setBody(body);
		s.setDate(date);
		List<CalbeLiaSMSItem> l = new ArrayList<CalbeLiaSMSItem>();
		l.add(s);
		db.insertSpamSMS(l);
	}

	private void open(Intent intent) {
		screen = Robolectric.buildActivity(MASpamSMSList.class, intent).setup();
		box = screen.get();
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		lv = (ListView) box.findViewById(R.id.SpamSMSListView);
	}

	private String sender(int row) {
		// Adapter items are maps, and the sender sits under "name".
		return (String) ((Map<?, ?>) lv.getAdapter().getItem(row)).get("name");
	}

	private void click(int row) {
		// Idles first so that a list rebuilt by the last action is the one clicked.
		idle();
		shadowOf(lv).performItemClick(row);
	}

	private AlertDialog rowDialog(int row) {
		click(row);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private int inbox() {
		Cursor c = app.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void tileOpensBoxNewestFirstAndClearsNotification() {
		CalbeLiaNotification notify = CalbeLiaNotification.getNotificationMng(app);
		// Posted so the test can check that opening the box clears it.
		notify.notifyExistsSpamSMS(true, "13800000001", "代开发票");
		GridView grid = (GridView) Robolectric.buildActivity(CalbeLia.class).setup().get().findViewById(R.id.GridView);
		shadowOf(Looper.getMainLooper()).idle();
		// Clears activities started during setup, so the next one read is the tile's.
		shadowOf(app).clearNextStartedActivities();
		grid.performItemClick(null, 7, 7);
		open(shadowOf(app).getNextStartedActivity());

		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("1065800002", sender(0));
		assertEquals("13800000001", sender(1));
		assertEquals(app.getString(R.string.viewspam) + " : 2", shadowOf(box.getWindow()).getTitle().toString());
		assertNull(shadowOf(notify.mNM).getNotification(R.string.ma_smsfilter_catched));
		AppTestSupport.destroyReleasesService(screen, box.mService);
	}

	@Test
	public void checkboxModeCancelMoveAndDelete() {
		open(new Intent(app, MASpamSMSList.class));
		shadowOf(box).clickMenuItem(0);
		shadowOf(box).clickMenuItem(4);
		// Cancel right after select all leaves both rows in place.
		shadowOf(box).clickMenuItem(3);
		assertEquals(2, lv.getAdapter().getCount());
		assertNotNull(rowDialog(0)); // plain mode again: a row opens its dialog

		shadowOf(box).clickMenuItem(1);
		// Ticks the older row (13800000001); OK in move mode puts it in the inbox and drops it
		// from the list.
		click(1);
		shadowOf(box).clickMenuItem(2);
		assertEquals(1, inbox());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("1065800002", sender(0));

		shadowOf(box).clickMenuItem(0);
		shadowOf(box).clickMenuItem(4);
		shadowOf(box).clickMenuItem(5);
		// Select all, then unselect, then OK deletes nothing.
		shadowOf(box).clickMenuItem(2);
		assertEquals(1, db.getAllSpam().size());
		shadowOf(box).clickMenuItem(0);
		shadowOf(box).clickMenuItem(4);
		// Select all then OK empties the table, and the title count drops to 0.
		shadowOf(box).clickMenuItem(2);
		assertEquals(0, db.getAllSpam().size());
		assertEquals(app.getString(R.string.viewspam) + " : 0", shadowOf(box.getWindow()).getTitle().toString());
	}

	@Test
	public void rowDialogActions() {
		open(new Intent(app, MASpamSMSList.class));
		AlertDialog dlg = rowDialog(1);
		// Row dialog items as used below: 0 replies (address extra), 1 forwards (sms_body extra),
		// 2 deletes after a confirm, 3 moves to the inbox, 4 dials, 5 adds to a number list.
		assertEquals(6, shadowOf(dlg).getItems().length);
		assertEquals("13800000001", shadowOf(dlg).getTitle().toString());
		shadowOf(dlg).clickOnItem(0);
		assertEquals("13800000001", shadowOf(app).getNextStartedActivity().getStringExtra("address"));
		shadowOf(rowDialog(1)).clickOnItem(1);
		assertEquals("代开发票", shadowOf(app).getNextStartedActivity().getStringExtra("sms_body"));
		shadowOf(rowDialog(1)).clickOnItem(4);
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());

		// save the sender to the white list; an empty number keeps the entry dialog open
		MASMSFilter f = MASMSFilter.getMASmsFilter(app);
		try {
			shadowOf(rowDialog(1)).clickOnItem(5);
			AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(choice).clickOnItem(0);
			choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
			EditText phone = (EditText) entry.findViewById(R.id.numberphone_edit);
			// The entry dialog starts with the sender's number filled in.
			assertEquals("13800000001", phone.getText().toString());
			phone.setText("");
			entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(app.getString(R.string.alert_dialog_null_numberphone), ShadowToast.getTextOfLatestToast());
			// The toast appears and the dialog stays up until a number is given.
			assertTrue(entry.getWindow().getDecorView().isAttachedToWindow());
			phone.setText("13800000001");
			entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertFalse(entry.getWindow().getDecorView().isAttachedToWindow());
			assertTrue(f.isNumberInWhite("13800000001"));
			assertFalse(f.isNumberInBlack("13800000001"));
		} finally {
			// Removal takes name/number pairs from list 0, the white list; the entry was saved
			// without a name.
			f.msfeRemoveNumber(0, new String[] { "", "13800000001" });
		}

		shadowOf(rowDialog(1)).clickOnItem(3);
		idle();
		// Row 1 moved, so the inbox has one text and the list one row.
		assertEquals(1, inbox());
		assertEquals(1, lv.getAdapter().getCount());
		// Row 0 is now the only spam text left.
		shadowOf(rowDialog(0)).clickOnItem(2);
		assertEquals(1, db.getAllSpam().size()); // not before the confirm dialog's OK
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, db.getAllSpam().size());
		assertEquals(0, lv.getAdapter().getCount());
	}
}
