/*
 * Installs fake packages with PkgHost, runs the health check and reads the outcome on the
 * anti-virus screen's result tab. Each row's description text and colour show whether signatures
 * matched and how serious they are. The second test makes the first package's APK a named pipe, so
 * its scan blocks until the test presses Cancel and then writes to the pipe. The results then hold
 * Clean and not Virus.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static com.calbelia.CalbeLiaForJiangMin.PkgHost.*;
import static org.junit.Assert.*;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PkgHealthCheckTest {
	@Before
	public void setUp() {
		freshApp();
	}

	@Test
	public void healthCheckScansEveryPackageAndEndsOnTheResults() throws Exception {
		install("com.example.clean", "Clean", "Lcom/example/Main;");
		install("com.example.virus", "Virus", PAY, AD);
		install("com.example.adware", "Adware", AD);
		// healthCheck returns the intent the scan ends with.
		Intent end = healthCheck();
		assertEquals(MAAntiVirusScreen.class.getName(), end.getComponent().getClassName());
		ProgressDialog dlg = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress maximum counts every package the scan covers, four here for three installs.
		assertEquals(4, dlg.getMax());
		assertFalse(dlg.isShowing());

		MAAntiVirusScreen screen = open(MAAntiVirusScreen.class, end);
		// The results screen opens on its first tab.
		assertEquals(0, screen.getTabHost().getCurrentTab());
		MAPkgScanResultList results = open(MAPkgScanResultList.class, tab(screen, "tabPkgScanResult"));
		ListView lv = (ListView) results.findViewById(R.id.PkgScanResultListView);
		assertEquals(4, lv.getAdapter().getCount());
		String safe = results.getString(R.string.ma_pkg_no_v);
		TextView clean = desc(lv, "Clean"), virus = desc(lv, "Virus"), adware = desc(lv, "Adware");
		assertEquals(safe, clean.getText().toString());
		// Clean rows are green, and rows with a serious match are red and end with the quarantine
		// advice.
		assertEquals(Color.GREEN, clean.getCurrentTextColor());
		assertTrue(virus.getText().toString().contains("MA.Trojan.PaySender"));
		assertTrue(virus.getText().toString().contains("MA.Adware.PushAdNotifier"));
		assertTrue(virus.getText().toString().endsWith(results.getString(R.string.ma_pkg_has_v)));
		assertEquals(Color.RED, virus.getCurrentTextColor());
		// only a low hazard: yellow, and no advice to quarantine
		assertEquals(0xffdfdf00, adware.getCurrentTextColor());
		assertFalse(adware.getText().toString().contains(results.getString(R.string.ma_pkg_has_v)));
	}

	@Test
	public void cancelStopsTheScanAfterThePackageAtHand() throws Exception {
		// the first package's APK is a pipe: its scan waits until the test has pressed Cancel
		File gate = new File(Files.createTempDirectory("gate").toFile(), "gate.apk");
		// Opening a FIFO for reading blocks until a writer opens it; this needs the mkfifo command
		// on the host.
		new ProcessBuilder("mkfifo", gate.getPath()).start().waitFor();
		installAt("com.example.gate", "Gate", gate.getPath());
		install("com.example.clean", "Clean", "Lcom/example/Main;");
		install("com.example.virus", "Virus", PAY);
		MAPkgsHelthCheck check = open(MAPkgsHelthCheck.class, tile(0));
		check.findViewById(R.id.btnHelthCheckDo).performClick();
		// Waits until the scan's progress dialog is showing before pressing its button.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(); // the button hands its click to the main looper
		// Opening and closing the writer end releases the blocked read with end of file.
		new FileOutputStream(gate).close();
		// Waits for the scan to finish.
		scanEnd();
		MAPkgScanResultList results = open(MAPkgScanResultList.class, new Intent());
		ListView lv = (ListView) results.findViewById(R.id.PkgScanResultListView);
		assertTrue(indexOf(lv, R.id.pkgScanedItemName, "Clean") >= 0);
		assertEquals(-1, indexOf(lv, R.id.pkgScanedItemName, "Virus"));
	}

	private static TextView desc(ListView lv, String label) {
		// Finds the row by its label; the description sits in the pkgSacnedMemSize view.
		View v = row(lv, indexOf(lv, R.id.pkgScanedItemName, label));
		return (TextView) v.findViewById(R.id.pkgSacnedMemSize);
	}
}
