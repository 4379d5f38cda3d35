/*
 * Tests MAEgnSetting, opened from the tabFilterSus tab of SettingScreen, which switches the main
 * filter between two modes. In "as wish" (style 2) the stored on/off status decides; in "by time"
 * (style 3) the begin and end times decide. The test seeds the status through MASMSDbHelper and
 * reads the results back through getFilterStatus and MASMSFilter.isEngRunning.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TabHost;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MAEgnSettingTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final MASMSDbHelper db = MASMSDbHelper.getDBHelper(app);

	/**
	 * Opens the time picker behind the button, sets the time and confirms. It then idles so the
	 * choice is stored before the next read.
	 */
	private void pick(Button b, int hour, int minute) {
		b.performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void asWishKeepsTileStateByTimeFollowsWindow() {
		MASMSFilter filter = MASMSFilter.getMASmsFilter(app);
		db.updateFilterStatusTable(2, 0, 0, 0, 23, 59); // main tile: filter off
		SettingScreen screen = Robolectric.buildActivity(SettingScreen.class).setup().get();
		TabHost.TabSpec tab = shadowOf(screen.getTabHost()).getSpecByTag("tabFilterSus");
		ActivityController<MAEgnSetting> c = Robolectric.buildActivity(MAEgnSetting.class,
				((ShadowTabHost.ShadowTabSpec) Shadow.extract(tab)).getContentAsIntent()).setup();
		MAEgnSetting s = c.get();
		RadioButton wish = (RadioButton) s.findViewById(R.id.chkOpenEgnAsWish);
		RadioButton time = (RadioButton) s.findViewById(R.id.chkOpenEgnAsTime);
		Button begin = (Button) s.findViewById(R.id.btnOpenEgnAsTimeB);
		Button end = (Button) s.findViewById(R.id.btnOpenEgnAsTimeE);
		assertTrue(wish.isChecked());
		assertEquals(s.getString(R.string.openegnaswish), wish.getText().toString());
		assertEquals(s.getString(R.string.setegnbegintime), begin.getText().toString());
		assertFalse(begin.isEnabled());
		assertFalse(filter.isEngRunning());

		// Switching to time mode enables both pickers, and the stored 00:00–23:59 window turns the
		// filter on.
		time.performClick();
		assertTrue(begin.isEnabled() && end.isEnabled());
		assertTrue(filter.isEngRunning()); // 00:00 - 23:59
		wish.performClick(); // back as wish keeps the status that time mode stored
		assertTrue(filter.isEngRunning());
		time.performClick();
		// Chooses a window that excludes the current hour: 13:05–23:30 before noon and 01:05–11:30
		// after, so the filter must report off.
		boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
		pick(begin, morning ? 13 : 1, 5);
		pick(end, morning ? 23 : 11, 30);
		MASMSFilter.FilterEngStatus st = db.getFilterStatus();
		assertEquals(3, st.style);
		assertEquals(morning ? 13 : 1, st.tmBH);
		assertEquals(5, st.tmBM);
		assertEquals(morning ? 23 : 11, st.tmEH);
		assertEquals(30, st.tmEM);
		assertFalse(filter.isEngRunning());
		// Stopping and restarting rebuilds the screen from stored state: time mode stays checked
		// and its buttons stay enabled.
		c.stop().restart().start(); // leaving and coming back keeps the window editable
		assertTrue(time.isChecked() && begin.isEnabled() && end.isEnabled());

		// Going back to as wish stores style 2 and disables the pickers.
		wish.performClick();
		assertEquals(2, db.getFilterStatus().style);
		assertFalse(begin.isEnabled());
	}
}
