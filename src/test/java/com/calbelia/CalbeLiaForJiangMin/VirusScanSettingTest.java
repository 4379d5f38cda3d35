/*
 * Checks that the scan settings screen keeps its three checkboxes in the database and in the task
 * manager notification. The test reaches the screen through the settings screen's "tabScanSetting"
 * tab and first checks that all three boxes start checked, with the notification shown. It then
 * clicks each box off, checks the stored flags and that the notification is gone, and reopens the
 * screen with the same intent to see the stored state. Last, it turns two boxes back on and checks
 * the results.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static com.calbelia.CalbeLiaForJiangMin.PkgHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VirusScanSettingTest {
	@Before
	public void setUp() {
		freshApp();
	}

	@Test
	public void scanSettingsAreStoredAndShownAgain() {
		SettingScreen settings = open(SettingScreen.class, tile(5));
		Intent first = tab(settings, "tabScanSetting");
		MAVirusScanSetting s = open(MAVirusScanSetting.class, first);
		NotificationManager nm = (NotificationManager) CalbeLiaNotification.getNotificationMng(app()).getSystemService(Context.NOTIFICATION_SERVICE);
		MASMSDbHelper db = MASMSDbHelper.getDBHelper(app());
		assertTrue(box(s, R.id.chkInterruptGeli).isChecked() && box(s, R.id.chkScanAfterPkgInstalled).isChecked());
		assertTrue(box(s, R.id.chkTaskMgrShowOnTop).isChecked());
		assertNotNull(shadowOf(nm).getNotification(R.string.taskmanager));

		box(s, R.id.chkInterruptGeli).performClick();
		box(s, R.id.chkScanAfterPkgInstalled).performClick();
		box(s, R.id.chkTaskMgrShowOnTop).performClick();
		assertFalse(db.isGeliPkgs());
		assertFalse(db.isScanAfterPkgInstalled());
		assertNull(shadowOf(nm).getNotification(R.string.taskmanager));

		// A new activity instance has to read the checkbox states back from storage, so this shows
		// the clicks were saved.
		MAVirusScanSetting again = open(MAVirusScanSetting.class, first);
		assertFalse(box(again, R.id.chkInterruptGeli).isChecked());
		assertFalse(box(again, R.id.chkScanAfterPkgInstalled).isChecked());
		assertFalse(box(again, R.id.chkTaskMgrShowOnTop).isChecked());
		// chkScanAfterPkgInstalled stays off here, so only the Geli flag and the notification are
		// checked afterwards.
		box(again, R.id.chkInterruptGeli).performClick();
		box(again, R.id.chkTaskMgrShowOnTop).performClick();
		assertTrue(db.isGeliPkgs());
		Notification n = shadowOf(nm).getNotification(R.string.taskmanager);
		// Masking keeps other flags on the notification from making this comparison fail.
		assertEquals(Notification.FLAG_ONGOING_EVENT, n.flags & Notification.FLAG_ONGOING_EVENT);
		assertEquals(TaskMgrScreen.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	private static CheckBox box(MAVirusScanSetting s, int id) {
		return (CheckBox) s.findViewById(id);
	}
}
