package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The host's part for the package tests: packages in Robolectric's package manager, and the app's start. */
final class PkgHost {
	static final String PAY = "Lcom/mavirus/sms/PaySender;";   // 1001, hazard high
	static final String AD = "Lcom/mavirus/ad/PushAdNotifier;"; // 1005, hazard low

	/** The app's singletons keep the context (and handler threads) of the test that made them. */
	static void freshApp() {
		AppTestSupport.resetSingletons();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs a package whose APK is a zip holding a classes.dex with these strings in its string table. */
	static void install(String pkg, String label, String... dexStrings) throws Exception {
		File apk = File.createTempFile(pkg, ".apk");
		apk.deleteOnExit();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
			z.putNextEntry(new ZipEntry("classes.dex"));
			z.write("dex\n035\0".getBytes(StandardCharsets.ISO_8859_1));
			for (String s : dexStrings) {
				z.write(s.length());
				z.write(s.getBytes(StandardCharsets.ISO_8859_1));
				z.write(0);
			}
		}
		installAt(pkg, label, apk.getPath());
	}

	static void installAt(String pkg, String label, String sourceDir) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.sourceDir = sourceDir;
		pi.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app().getPackageManager()).installPackage(pi);
	}

	/** Starts the main screen (and so the service). */
	static CalbeLia startMain() {
		CalbeLia main = Robolectric.buildActivity(CalbeLia.class).setup().get();
		idle();
		return main;
	}

	/** Starts the main screen and taps a tile; returns the intent it started. */
	static Intent tile(int position) {
		CalbeLia main = startMain();
		while (shadowOf(app()).getNextStartedActivity() != null);
		GridView grid = (GridView) main.findViewById(R.id.GridView);
		grid.performItemClick(null, position, position);
		return shadowOf(app()).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scans run on MAPkgManager's thread and report to the main looper: runs it until cond holds. */
	static void idleUntil(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the scan's end opens a screen, and returns its intent. */
	static Intent scanEnd() throws InterruptedException {
		idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Runs the health check (tile 0) to its end; returns the intent of the screen it ends on. */
	static Intent healthCheck() throws InterruptedException {
		open(MAPkgsHelthCheck.class, tile(0)).findViewById(R.id.btnHelthCheckDo).performClick();
		return scanEnd();
	}

	/** The intent a tab of a TabActivity starts its activity with (Robolectric doesn't start it). */
	static Intent tab(TabActivity screen, String tag) {
		return shadowOf(shadowOf(screen.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	/** The position of the list's row whose TextView with this id starts with label, or -1. */
	static int indexOf(ListView lv, int id, String label) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (text(row(lv, i), id).startsWith(label))
				return i;
		return -1;
	}

	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the row, then the item of the dialog it opens. */
	static void rowDialog(ListView lv, int i, int item) {
		lv.performItemClick(null, i, i);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Ticks the row's check box as the user does. */
	static void tick(ListView lv, int i, int checkBoxId) {
		row(lv, i).findViewById(checkBoxId).performClick();
	}

	static List<String> quarantined() {
		List<String> l = new ArrayList<String>();
		for (CalbeLiaGeliPkgItem it : MASMSDbHelper.getDBHelper(app()).getAllGeliPkgs())
			l.add(it.getPkgName());
		return l;
	}

	/** The package's uninstall screen is asked for, once. */
	static void assertUninstalls(String pkg) {
		Intent del = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, del.getAction());
		assertEquals("package:" + pkg, del.getDataString());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	static ActivityManager activityManager() {
		return (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
	}
}
