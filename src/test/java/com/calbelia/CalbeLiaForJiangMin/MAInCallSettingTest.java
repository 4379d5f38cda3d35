/*
 * Tests MAInCallSetting, opened from the tabInCallFilterSus tab of SettingScreen. It covers the
 * block role chosen from a list dialog, the after-call prompt checkbox, and the as-wish or by-time
 * schedule of the in-call filter. The test starts from style 2 with the filter on and checks each
 * choice through MAGlobolSettings, MASMSDbHelper.getInCallFilterStatus and
 * MASMSFilter.isInCallRunning.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MAInCallSettingTest {
	/**
	 * Opens the time picker behind the button, sets the time and confirms. There is no looper idle
	 * afterwards, so stored values are read straight after the click.
	 */
	static void pickTime(Button b, int h, int m) {
		b.performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(h, m);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void settingTabStoresRolePromptAndSchedule() {
		Application app = RuntimeEnvironment.getApplication();
		MASMSDbHelper db = MASMSDbHelper.getDBHelper(app);
		MASMSFilter filter = MASMSFilter.getMASmsFilter(app);
		db.updateIncallFilterStatusTable(2, 1, 0, 0, 23, 59);

		SettingScreen s = Robolectric.buildActivity(SettingScreen.class).setup().get();
		ShadowTabHost tabs = Shadow.extract(s.getTabHost());
		Intent it = shadowOf(tabs.getSpecByTag("tabInCallFilterSus")).getContentAsIntent();
		ActivityController<MAInCallSetting> c = Robolectric.buildActivity(MAInCallSetting.class, it).setup();
		MAInCallSetting a = c.get();
		String[] roles = a.getResources().getStringArray(R.array.incall_block_roles_items);
		TextView label = (TextView) a.findViewById(R.id.txtSettingExternal1);
		// The label reads the incallroles string, a colon, then the current role's item from
		// incall_block_roles_items, starting at role 0.
		assertEquals(a.getString(R.string.incallroles) + ":" + roles[0], label.getText().toString());

		a.findViewById(R.id.btnSettingExternal1).performClick();
		// Picking item 2 in the list dialog stores role 2 and rewrites the label to match.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(2, MAGlobolSettings.GetIncallBlockRole());
		assertEquals(a.getString(R.string.incallroles) + ":" + roles[2], label.getText().toString());

		CheckBox prompt = (CheckBox) a.findViewById(R.id.chkExternal1);
		// The prompt box starts checked; unchecking it stores 0 for the after-call prompt.
		assertTrue(prompt.isChecked());
		prompt.performClick();
		assertEquals(0, MAGlobolSettings.GetNotifyIncallBlock());

		RadioButton wish = (RadioButton) a.findViewById(R.id.chkOpenEgnAsWish);
		Button begin = (Button) a.findViewById(R.id.btnOpenEgnAsTimeB);
		Button end = (Button) a.findViewById(R.id.btnOpenEgnAsTimeE);
		assertTrue(wish.isChecked());
		assertFalse(begin.isEnabled());
		a.findViewById(R.id.chkOpenEgnAsTime).performClick();
		assertTrue(begin.isEnabled() && end.isEnabled());
		// A begin of 23:59 and an end of 00:00 are stored as given under style 3 and leave the
		// filter off. Picking 00:00 to 23:59 afterwards turns it on.
		pickTime(begin, 23, 59);
		pickTime(end, 0, 0);
		MASMSFilter.FilterEngStatus st = db.getInCallFilterStatus();
		assertEquals(3, st.style);
		assertEquals(23, st.tmBH);
		assertEquals(0, st.tmEH);
		assertFalse(filter.isInCallRunning());
		pickTime(begin, 0, 0);
		pickTime(end, 23, 59);
		assertTrue(filter.isInCallRunning());
		// After a stop and restart, time mode keeps both pickers enabled.
		c.stop().restart().start();
		assertTrue(begin.isEnabled() && end.isEnabled());

		// "as wish" follows the stored on/off status; "by time" turns the filter on in its window
		db.updateIncallFilterStatusTable(2, 0, 0, 0, 23, 59);
		assertFalse(filter.isInCallRunning());
		a = Robolectric.buildActivity(MAInCallSetting.class, it).setup().get();
		// Time mode turns the filter on through the stored 00:00–23:59 window, even though the
		// status was just set to off.
		a.findViewById(R.id.chkOpenEgnAsTime).performClick();
		assertTrue(filter.isInCallRunning());
		a.findViewById(R.id.chkOpenEgnAsWish).performClick();
		assertEquals(2, db.getInCallFilterStatus().style);
		assertTrue(filter.isInCallRunning()); // keeps the status that time mode stored
		assertFalse(a.findViewById(R.id.btnOpenEgnAsTimeB).isEnabled());
	}
}
