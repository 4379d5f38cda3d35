/*
 * Drives the package receiver the way the system does: it looks up the single receiver the
 * manifest declares for a package intent and calls onReceive directly. An added package that holds
 * the pay-sender string gets scanned. The test waits until the scanning notification's title turns
 * into the scan-end text, follows the notification's tap intent to the results tab, and checks
 * that opening the results cancels the notification. Two removal broadcasts follow: one flagged as
 * replacing, which keeps the quarantine record and the scanned-package list, and a plain one,
 * which clears both.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static com.calbelia.CalbeLiaForJiangMin.PkgHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PkgReceiverTest {
	@Before
	public void setUp() {
		freshApp();
	}

	@Test
	public void addedPackageIsScannedAndRemovedOneIsDropped() throws Exception {
		startMain();
		NotificationManager nm = (NotificationManager) CalbeLiaNotification.getNotificationMng(app()).getSystemService(Context.NOTIFICATION_SERVICE);
		install("com.example.newapp", "NewApp", PAY);
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.newapp");
		String end = app().getString(R.string.ma_pkg_scanend);
		// The notification keeps the id ma_pkg_scaning from start to end and only its title
		// changes, so polling the title is how the test sees that the scan finished.
		idleUntil(() -> end.equals(title(shadowOf(nm).getNotification(R.string.ma_pkg_scaning))));

		// its tap opens the results read from the results file
		Intent tap = shadowOf(shadowOf(nm).getNotification(R.string.ma_pkg_scaning).contentIntent).getSavedIntent();
		// The saved intent is the one the PendingIntent wraps, so building the screen from it
		// reproduces the user's tap.
		assertEquals(1, tap.getIntExtra("getResultStyle", 0));
		MAAntiVirusScreen screen = open(MAAntiVirusScreen.class, tap);
		MAPkgScanResultList results = open(MAPkgScanResultList.class, tab(screen, "tabPkgScanResult"));
		ListView lv = (ListView) results.findViewById(R.id.PkgScanResultListView);
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(text(row(lv, 0), R.id.pkgSacnedMemSize).contains("MA.Trojan.PaySender"));
		// Opening the results cancels the scan notification.
		assertNull(shadowOf(nm).getNotification(R.string.ma_pkg_scaning));

		// The later isEmpty checks use this same list without fetching it again, so the receiver's
		// removals must show through it.
		List<Map<String, String>> live = MAPkgManager.getMAPkgManager(app()).getAllScanedPackage1();
		assertEquals("com.example.newapp", live.get(0).get(MAPkgManager.APP_MAP_NAME));
		MASMSDbHelper.getDBHelper(app()).insertGeliPkgItem("com.example.newapp", "NewApp");
		// an update first removes the package it replaces: its records stay
		broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.newapp"))
				.putExtra(Intent.EXTRA_REPLACING, true));
		// With EXTRA_REPLACING true, both the quarantine record and the scanned entry survive.
		assertFalse(quarantined().isEmpty());
		assertFalse(live.isEmpty());
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.newapp");
		assertTrue(quarantined().isEmpty());
		assertTrue(live.isEmpty());
	}

	/** The system's part: hands a package broadcast to the receivers the manifest declares for it. */
	private static void broadcast(String action, String pkg) {
		// The package travels as the data URI package:NAME.
		broadcast(new Intent(action, Uri.parse("package:" + pkg)));
	}

	private static void broadcast(Intent i) {
		List<BroadcastReceiver> receivers = shadowOf(app()).getReceiversForIntent(i);
		// Exactly one receiver must match each action; none or more than one fails here instead of
		// being silently skipped.
		assertEquals(1, receivers.size());
		// onReceive runs on the test thread; idle then runs whatever it posted to the main looper.
		receivers.get(0).onReceive(app(), i);
		idle();
	}

	private static String title(Notification n) {
		// Null when nothing is posted under that id, so the poll keeps waiting instead of
		// throwing.
		if (n == null)
			return null;
		// The title lives in a custom RemoteViews layout; applying it into a spare FrameLayout
		// inflates the views so the TextView can be read.
		return ((TextView) n.contentView.apply(app(), new FrameLayout(app())).findViewById(R.id.mapgnfTxt)).getText().toString();
	}
}
