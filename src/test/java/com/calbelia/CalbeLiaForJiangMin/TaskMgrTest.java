/*
 * Exercises the task manager's four tabs; each tab is built from its TabActivity tab intent after
 * tile 4 opens the screen. The in-memory tab lists processes of the machine running the test, read
 * through stubs/ps. So the first test starts a real sleeping process under a package's name and
 * stops it in tearDown. The running-apps and running-services tabs read Robolectric's activity
 * manager, and every kill shows up as its background package. The installed-packages tab hides
 * packages under /system and can send ticked packages to the scanner, whose end opens the
 * antivirus screen.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static com.calbelia.CalbeLiaForJiangMin.PkgHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskMgrTest {
	/**
	 * The spawned process, kept in a field so tearDown can stop it even when an assertion fails.
	 */
	private Process running;
	private TaskMgrScreen screen;

	@Before
	public void setUp() {
		freshApp();
	}

	@After
	public void tearDown() {
		// Null in tests that start no process.
		if (running != null)
			running.destroy();
	}

	private void openTaskManager() {
		// Tile 4 opens the task manager; the loop then drains any leftover intents, so later
		// getNextStartedActivity calls see only what the test itself causes.
		screen = open(TaskMgrScreen.class, tile(4));
		while (shadowOf(app()).getNextStartedActivity() != null);
	}

	@Test
	public void processesInMemoryComeFromPs() throws Exception {
		install("com.example.inmem", "InMem", PAY);
		// an app process on the device: a process of this machine named by its package (stubs/ps)
		running = new ProcessBuilder("bash", "-c", "exec -a com.example.inmem sleep 120").start();
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = "com.example.inmem";
		main.activityInfo.name = "com.example.inmem.Main";
		// Registers a launcher activity so the launch item has a component to start.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN), main);
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		// 100 MB in bytes; the status line must read exactly 100MB.
		mem.availMem = 100L << 20;
		shadowOf(activityManager()).setMemoryInfo(mem);
		openTaskManager();
		MAAppInMemListView v = open(MAAppInMemListView.class, tab(screen, "tabAppInMem"));
		ListView lv = (ListView) v.findViewById(R.id.AppInMemListView);
		int i = indexOf(lv, R.id.AppInMemItemName, "InMem");
		// The memory column is a number followed by KB.
		assertTrue(text(row(lv, i), R.id.AppInMemItemMemSize).matches(".*\\d+ KB"));
		Matcher m = Pattern.compile("可用内存：100MB 已用内存：(\\d+)MB").matcher(text(v.getWindow().getDecorView(), R.id.AppInMemMMStatus));
		// Used memory is derived and must be positive; only its digits are checked, not a value.
		assertTrue(m.matches() && Long.parseLong(m.group(1)) > 0);

		rowDialog(lv, i, 0);
		// In this tab, item 0 of the row dialog kills the package.
		assertEquals("com.example.inmem", shadowOf(activityManager()).getBackgroundPackage());
		rowDialog(lv, i, 1);
		// Item 1 starts the registered launcher activity.
		assertEquals(new ComponentName("com.example.inmem", "com.example.inmem.Main"), shadowOf(app()).getNextStartedActivity().getComponent());
		rowDialog(lv, i, 2);
		assertUninstalls("com.example.inmem");
		rowDialog(lv, i, 3);
		// Item 3 scans the package; scanEnd waits for the closing screen before the results are
		// read.
		scanEnd();
		assertTrue(MAPkgManager.getMAPkgManager(app()).getAllScanedPackage1().get(0).get(MAPkgManager.APP_SCAN_DES).contains("MA.Trojan.PaySender"));
	}

	@Test
	public void runningAppsShowTheirImportanceAndAreKilled() throws Exception {
		install("com.example.a", "AppA");
		install("com.example.b", "AppB");
		openTaskManager();
		// The processes are set before the running-apps tab is built, so the tab shows both.
		shadowOf(activityManager()).setProcesses(List.of(process("com.example.a", RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
				process("com.example.b", RunningAppProcessInfo.IMPORTANCE_BACKGROUND)));
		MAAppRunningListView v = open(MAAppRunningListView.class, tab(screen, "tabAppRunning"));
		ListView lv = (ListView) v.findViewById(R.id.AppInMemListView);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(app().getString(R.string.ma_app_impt_fore), text(row(lv, indexOf(lv, R.id.AppInMemItemName, "AppA")), R.id.AppInMemItemMemSize));
		assertEquals(app().getString(R.string.ma_app_impt_back), text(row(lv, indexOf(lv, R.id.AppInMemItemName, "AppB")), R.id.AppInMemItemMemSize));
		// Only A is ticked, so Kill targets A; Kill All then ends on B, the last package in the
		// list.
		tick(lv, indexOf(lv, R.id.AppInMemItemName, "AppA"), R.id.appinmemmultiple_checkbox);
		v.findViewById(R.id.btnAppInMemKill).performClick();
		assertEquals("com.example.a", shadowOf(activityManager()).getBackgroundPackage());
		v.findViewById(R.id.btnAppInMemKillAll).performClick();
		assertEquals("com.example.b", shadowOf(activityManager()).getBackgroundPackage());
	}

	@Test
	public void runningServicesShowTheirClientsAndAreKilled() throws Exception {
		install("com.example.a", "AppA");
		openTaskManager();
		RunningServiceInfo s = new RunningServiceInfo();
		s.process = "com.example.a";
		s.service = new ComponentName("com.example.a", "com.example.a.SyncService");
		// The count 3 replaces XX in the client-count string.
		s.clientCount = 3;
		shadowOf(activityManager()).setServices(List.of(s));
		MAServiceRunningListView v = open(MAServiceRunningListView.class, tab(screen, "tabServiceRunning"));
		ListView lv = (ListView) v.findViewById(R.id.AppInMemListView);
		// The row name joins the app's label with the service class name in parentheses.
		assertEquals("AppA(com.example.a.SyncService)", text(row(lv, 0), R.id.AppInMemItemName));
		assertEquals(app().getString(R.string.ma_service_clientcount).replace("XX", "3"), text(row(lv, 0), R.id.AppInMemItemMemSize));
		rowDialog(lv, 0, 0);
		// Killing a service shows as a kill of its package.
		assertEquals("com.example.a", shadowOf(activityManager()).getBackgroundPackage());
	}

	@Test
	public void installedPackagesAreScannedOrUninstalled() throws Exception {
		install("com.example.virus", "Virus", PAY);
		// A source under /system/app marks a system package; the list must leave it out, so its
		// index is -1.
		installAt("com.example.sys", "Sys", "/system/app/Sys.apk");
		openTaskManager();
		MAPkgInstalledListView v = open(MAPkgInstalledListView.class, tab(screen, "tabPackageInstalled"));
		ListView lv = (ListView) v.findViewById(R.id.PkgInstalledListView);
		int i = indexOf(lv, R.id.pkgInstalledItemName, "Virus");
		// The size column shows the APK path, so it ends in .apk.
		assertTrue(text(row(lv, i), R.id.pkgInstalledMemSize).endsWith(".apk"));
		assertEquals(-1, indexOf(lv, R.id.pkgInstalledItemName, "Sys"));

		tick(lv, i, R.id.pkgInstalledmultiple_checkbox);
		v.findViewById(R.id.btnPkgInstalledScan).performClick();
		// A scan of the ticked rows ends by opening the antivirus screen.
		assertEquals(MAAntiVirusScreen.class.getName(), scanEnd().getComponent().getClassName());
		List<java.util.Map<String, String>> results = MAPkgManager.getMAPkgManager(app()).getAllScanedPackage1();
		// Only the ticked package is scanned, so there is exactly one result.
		assertEquals(1, results.size());
		assertTrue(results.get(0).get(MAPkgManager.APP_SCAN_DES).contains("MA.Trojan.PaySender"));
		rowDialog(lv, i, 1);
		assertUninstalls("com.example.virus");
	}

	/**
	 * A process entry with pid 1000 and the given importance.
	 */
	private static RunningAppProcessInfo process(String pkg, int importance) {
		RunningAppProcessInfo p = new RunningAppProcessInfo(pkg, 1000, new String[] { pkg });
		p.importance = importance;
		return p;
	}
}
