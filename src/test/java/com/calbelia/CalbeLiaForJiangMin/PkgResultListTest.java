/*
 * Runs a full health check over one clean package and one pay-sender package, then works on the
 * scan results tab of the antivirus screen. A row dialog puts the infected package into quarantine
 * and asks for its uninstall. The ticked-row buttons then do the same for the clean package. The
 * quarantine list is read back from the database after each step.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static com.calbelia.CalbeLiaForJiangMin.PkgHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PkgResultListTest {
	@Before
	public void setUp() {
		freshApp();
	}

	@Test
	public void resultRowsGoToQuarantineOrAreUninstalled() throws Exception {
		install("com.example.clean", "Clean", "Lcom/example/Main;");
		install("com.example.virus", "Virus", PAY);
		// The scan runs to its end before the antivirus screen opens, so the results tab lists
		// both packages.
		healthCheck();
		MAAntiVirusScreen screen = open(MAAntiVirusScreen.class, tile(6));
		// Opened from tile 6, the screen starts on its first tab.
		assertEquals(0, screen.getTabHost().getCurrentTab());
		MAPkgScanResultList results = open(MAPkgScanResultList.class, tab(screen, "tabPkgScanResult"));
		ListView lv = (ListView) results.findViewById(R.id.PkgScanResultListView);
		int virus = indexOf(lv, R.id.pkgScanedItemName, "Virus"), clean = indexOf(lv, R.id.pkgScanedItemName, "Clean");

		// row dialog: into the quarantine, then uninstall
		rowDialog(lv, virus, 0);
		// Item 0 shows a toast as well as writing the record.
		assertEquals(results.getString(R.string.ma_pkg_intogeli_notify), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("com.example.virus"), quarantined());
		rowDialog(lv, virus, 1);
		assertUninstalls("com.example.virus");

		// buttons for the ticked rows
		tick(lv, clean, R.id.pkgScanedmultiple_checkbox);
		results.findViewById(R.id.btnPkgAddToGeLi).performClick();
		assertTrue(quarantined().contains("com.example.clean"));
		results.findViewById(R.id.btnPkgUnload).performClick();
		// The clean row is still ticked after the quarantine button, so the uninstall button acts
		// on that row only.
		assertUninstalls("com.example.clean");
	}
}
