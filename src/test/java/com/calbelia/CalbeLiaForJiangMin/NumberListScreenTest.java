/*
 * Opens the number-list screen from tile 9 of the main grid and runs the same checks on its black
 * tab, then its white tab. exercise covers adding with empty-number validation, find and refresh,
 * the row dialog, delete and move modes, Cancel, delete-all, and the batch-import chooser. The
 * engine lists are 1 for black and 0 for white. Both are cleared first, and list 0 is cleared
 * again between tabs because the black run moves an entry into it.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NumberListScreenTest {
	/**
	 * Set by the test before exercise runs, since exercise reads lists through it.
	 */
	MASMSFilter filter;

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idles after the click so that the list reload and any toast have happened.
	 */
	static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void click(ListView lv, int pos) {
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	static String phone(ListView lv, int pos) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.NumberItemPhoneWithoutChk)).getText().toString();
	}

	void add(Activity a, String name, String phone) {
		// Menu item 0 opens the add dialog with name and number fields.
		shadowOf(a).clickMenuItem(0);
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.numbername_edit)).setText(name);
		((EditText) d.findViewById(R.id.numberphone_edit)).setText(phone);
		ok(d);
	}

	/** Runs every job of one list tab; list is its engine list, other the list "move" puts into. */
	void exercise(Intent it, Class<? extends MANumberList> cls, int list, int other, String to) {
		assertEquals(cls.getName(), it.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, it).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.NumberListView);
		// Starts empty because the test cleared both lists.
		assertEquals(0, lv.getCount());

		// an empty number shows the toast and keeps the dialog open
		shadowOf(a).clickMenuItem(0);
		AlertDialog d = dialog();
		// OK with no number entered.
		ok(d);
		assertEquals(a.getString(R.string.alert_dialog_null_numberphone), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.numberphone_edit)).setText("13700000001");
		ok(d);
		assertFalse(d.isShowing());
		add(a, "Ben", "13700000002");
		add(a, "Cat", "13700000003");
		add(a, "Dan", "13700000004");
		assertEquals(4, lv.getCount());
		// The engine returns flat name/number pairs in insert order; the first entry had no name,
		// so it reads "".
		assertArrayEquals(new String[] { "", "13700000001", "Ben", "13700000002", "Cat", "13700000003", "Dan",
				"13700000004" }, filter.msfeGetNumbers(list));

		// find by part of a name or a number, then refresh
		shadowOf(a).clickMenuItem(10);
		d = dialog();
		((EditText) d.findViewById(R.id.ipnumberphone_edit)).setText("Be");
		ok(d);
		assertEquals(1, lv.getCount());
		assertEquals("13700000002", phone(lv, 0));
		shadowOf(a).clickMenuItem(10);
		d = dialog();
		((EditText) d.findViewById(R.id.ipnumberphone_edit)).setText("0003");
		ok(d);
		assertEquals("13700000003", phone(lv, 0));
		// Menu 9 refreshes back to all four rows.
		shadowOf(a).clickMenuItem(9);
		assertEquals(4, lv.getCount());

		// row dialog: SMS, dial, delete after the confirm
		click(lv, 0);
		// Row dialog item 0 starts an SMS activity carrying the number as "address"; item 1 dials;
		// item 2 deletes after a confirm.
		shadowOf(dialog()).clickOnItem(0);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("13700000001", sms.getStringExtra("address"));
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		click(lv, 0);
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("tel:13700000001", shadowOf(a).getNextStartedActivity().getDataString());
		click(lv, 0);
		shadowOf(dialog()).clickOnItem(2);
		ok(dialog());
		assertEquals(3, lv.getCount());
		assertEquals("13700000002", phone(lv, 0));

		// delete mode: tick the first row, OK
		shadowOf(a).clickMenuItem(1);
		click(lv, 0);
		shadowOf(a).clickMenuItem(4);
		assertEquals(2, lv.getCount());
		// Cancel leaves delete mode with nothing deleted
		shadowOf(a).clickMenuItem(1);
		// Menu 6 selects all and menu 5 cancels, leaving the plain adapter and both rows.
		shadowOf(a).clickMenuItem(6);
		shadowOf(a).clickMenuItem(5);
		assertTrue(lv.getAdapter() instanceof MANumberList.MyAdapterWithoutChk);
		assertEquals(2, lv.getCount());
		// move to the other list: select all, unselect, tick the last row, OK
		shadowOf(a).clickMenuItem(2);
		shadowOf(a).clickMenuItem(6);
		shadowOf(a).clickMenuItem(7);
		click(lv, 1);
		shadowOf(a).clickMenuItem(4);
		assertEquals(1, lv.getCount());
		// The other list was empty before, so Dan is its only entry.
		assertArrayEquals(new String[] { "Dan", "13700000004" }, filter.msfeGetNumbers(other));
		// delete all after the confirm
		shadowOf(a).clickMenuItem(3);
		ok(dialog());
		assertEquals(0, lv.getCount());
		// An empty list comes back as null, not as an empty array.
		assertNull(filter.msfeGetNumbers(list));

		// batch import from the three sources into this list
		String[] from = { "calllog", "contract", "smsbox" };
		for (int i = 0; i < 3; i++) {
			// Menu 12 opens the source chooser; item i starts MACallLogBatchImport with the
			// matching "from" value and this tab's "to".
			shadowOf(a).clickMenuItem(12);
			shadowOf(dialog()).clickOnItem(i);
			Intent imp = shadowOf(a).getNextStartedActivity();
			assertEquals(MACallLogBatchImport.class.getName(), imp.getComponent().getClassName());
			assertEquals(from[i], imp.getStringExtra("from"));
			assertEquals(to, imp.getStringExtra("to"));
		}
	}

	@Test
	public void tileNineListsWorkOnBothTabs() {
		Application app = RuntimeEnvironment.getApplication();
		filter = MASMSFilter.getMASmsFilter(app);
		filter.msfeRemoveAllNumber(0);
		filter.msfeRemoveAllNumber(1);
		CalbeLia main = Robolectric.buildActivity(CalbeLia.class).setup().get();
		((GridView) main.findViewById(R.id.GridView)).performItemClick(null, 9, 9);
		Intent it = shadowOf(main).getNextStartedActivity();
		NumberListScreen s = Robolectric.buildActivity(NumberListScreen.class, it).setup().get();
		// TabHost has no direct shadowOf overload here, so its shadow is taken through
		// Shadow.extract.
		ShadowTabHost tabs = Shadow.extract(s.getTabHost());
		exercise(shadowOf(tabs.getSpecByTag("tabBlackNum")).getContentAsIntent(), MABlackNumList.class, 1, 0, "black");
		// The black run moved Dan into list 0; the white run expects to start empty.
		filter.msfeRemoveAllNumber(0);
		exercise(shadowOf(tabs.getSpecByTag("tabWhiteNum")).getContentAsIntent(), MAWhiteNumList.class, 0, 1, "white");
	}
}
