/*
 * Checks the quarantine list screen and the service's background daemon against Robolectric's
 * package and activity managers. The first test writes three quarantine records straight into the
 * database. It then opens the list tab of the antivirus screen and drives the row dialog and the
 * ticked-row buttons, reading the database and the uninstall intents back after each step. The
 * second test puts one quarantined and one ordinary package among the running processes, then
 * moves the clock on until the daemon asks the activity manager to kill a package. Each test first
 * resets the singletons, so no context carries over from an earlier test.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static com.calbelia.CalbeLiaForJiangMin.PkgHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PkgQuarantineTest {
	@Before
	public void setUp() {
		freshApp();
	}

	@Test
	public void quarantineListsRemovesAndUninstalls() throws Exception {
		// Tile 6 opens the antivirus screen; the records are written after it opens but before the
		// list tab is built, and the count of 3 shows the tab reads them.
		MAAntiVirusScreen screen = open(MAAntiVirusScreen.class, tile(6));
		for (String p : new String[] { "a", "b", "c" })
			MASMSDbHelper.getDBHelper(app()).insertGeliPkgItem("com.example." + p, "App" + p.toUpperCase());
		MAGeliPkgListView geli = open(MAGeliPkgListView.class, tab(screen, "tabGeliqu"));
		ListView lv = (ListView) geli.findViewById(R.id.PkgScanResultListView);
		assertEquals(3, lv.getAdapter().getCount());
		int a = indexOf(lv, R.id.pkgScanedItemName, "AppA");
		// The package name is shown in the pkgSacnedMemSize view, drawn in red; the test pins both
		// the text and the colour.
		assertEquals("com.example.a", text(row(lv, a), R.id.pkgSacnedMemSize));
		assertEquals(Color.RED, ((TextView) row(lv, a).findViewById(R.id.pkgSacnedMemSize)).getCurrentTextColor());

		// row dialog: out of the quarantine, then uninstall
		rowDialog(lv, a, 0);
		// Item 0 deletes the record, and the adapter drops from 3 to 2 rows at once, so later
		// positions must be looked up again by label.
		assertFalse(quarantined().contains("com.example.a"));
		assertEquals(2, lv.getAdapter().getCount());
		int b = indexOf(lv, R.id.pkgScanedItemName, "AppB");
		// Item 1 only asks for the uninstall; b stays quarantined, which the last assertion relies
		// on.
		rowDialog(lv, b, 1);
		assertUninstalls("com.example.b");

		// buttons for the ticked rows: uninstall, then out of the quarantine
		tick(lv, indexOf(lv, R.id.pkgScanedItemName, "AppC"), R.id.pkgScanedmultiple_checkbox);
		// Only C is ticked, so exactly one delete screen is asked for; assertUninstalls also
		// checks that no second intent follows.
		geli.findViewById(R.id.btnPkgUnload).performClick();
		assertUninstalls("com.example.c");
		// On this screen the btnPkgAddToGeLi button takes the ticked C out of the quarantine,
		// leaving only b.
		geli.findViewById(R.id.btnPkgAddToGeLi).performClick();
		assertEquals(List.of("com.example.b"), quarantined());
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void serviceDaemonInterruptsRunningQuarantinedApps() throws Exception {
		install("com.example.bad", "Bad", PAY);
		install("com.example.good", "Good", "Lcom/example/Main;");
		startMain();
		MASMSDbHelper.getDBHelper(app()).insertGeliPkgItem("com.example.bad", "Bad");
		// Both processes are background importance, so a kill of either would show as the shadow's
		// background package; only the quarantined one should be picked.
		shadowOf(activityManager()).setProcesses(List.of(process("com.example.bad"), process("com.example.good")));
		// the daemon runs on its own thread, every 20 s of the (Robolectric) clock
		for (int s = 0; s < 120 && shadowOf(activityManager()).getBackgroundPackage() == null; s++) {
			// Each round moves the clock one second, up to 120 rounds, which spans several 20 s
			// daemon periods; the real sleep lets the daemon's thread run.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			Thread.sleep(20);
		}
		// The extra wait means that if the daemon went on to kill the good package,
		// getBackgroundPackage would name it and the assertion would fail.
		Thread.sleep(200); // the app out of quarantine would be killed after it
		assertEquals("com.example.bad", shadowOf(activityManager()).getBackgroundPackage());
	}

	/**
	 * A process entry with pid 1000, named after its package, at background importance.
	 */
	private static RunningAppProcessInfo process(String pkg) {
		RunningAppProcessInfo p = new RunningAppProcessInfo(pkg, 1000, new String[] { pkg });
		p.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		return p;
	}
}
