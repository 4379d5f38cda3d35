/*
 * Tests MACallLogBatchImport, which lists numbers from the call log, contacts or SMS inbox named
 * by the "from" extra and adds them to the list named by "to". HostProviders supplies the rows.
 * One button imports only the ticked rows and the other imports every row; each run shows a
 * progress dialog that closes with an end toast. Imports append to lists held by the MASMSFilter
 * singleton, so the three imports in one test build on each other.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MACallLogBatchImportTest {
	MASMSFilter filter;

	MACallLogBatchImport open(String from, String to) {
		Intent it = new Intent().putExtra("from", from).putExtra("to", to);
		return Robolectric.buildActivity(MACallLogBatchImport.class, it).setup().get();
	}

	/**
	 * Renders the adapter view at pos afresh and reads the text of the child with that id.
	 */
	static String row(ListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	/**
	 * Ticks a row's checkbox through a freshly rendered row view; the box must be clickable.
	 */
	static void tick(ListView lv, int pos) {
		CheckBox box = (CheckBox) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.pkgInstalledmultiple_checkbox);
		assertTrue(box.isClickable());
		box.performClick();
	}

	static void runImport(MACallLogBatchImport a, int button) {
		a.findViewById(button).performClick();
		ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(p.isShowing());
		// Five seconds of main-looper time lets the import finish and dismiss the dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(p.isShowing());
		assertEquals(a.getString(R.string.ma_batch_import_end), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void importsTickedOrAllNumbersOfEachSource() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_SMS);
		filter = MASMSFilter.getMASmsFilter(app);
		filter.msfeRemoveAllNumber(0);
		filter.msfeRemoveAllNumber(1);
		HostProviders.register(
				new Object[][] { { "13600000001", "Amy", 1, "1300000000000" }, { "13600000002", null, 3, "1300000001000" },
						{ "13600000001", "Amy", 2, "1300000002000" } },
				new Object[][] { { 1, "Carl", "13600000003" }, { 2, "Dora", "13600000004" } },
				new Object[][] { { 1, 1, "13600000004", null, "1300000003000", "hi" },
						{ 2, 1, "+8613600000005", null, "1300000004000", "yo" } });

		MACallLogBatchImport a = open("calllog", "black");
		ListView lv = (ListView) a.findViewById(R.id.PkgInstalledListView);
		assertEquals(a.getString(R.string.ma_batch_import_calllog),
				((TextView) a.findViewById(R.id.PkgInstalledMMStatus)).getText().toString());
		// There are three call log rows, but 13600000001 appears twice, so only two rows are
		// listed.
		assertEquals(2, lv.getCount());
		assertEquals("13600000001", row(lv, 0, R.id.pkgInstalledItemName));
		assertEquals("Amy", row(lv, 0, R.id.pkgInstalledMemSize));
		// Only the ticked row, 13600000002 with no name, is imported, and its name is stored as an
		// empty string.
		tick(lv, 1);
		runImport(a, R.id.btnPkgInstalledUnload);
		assertArrayEquals(new String[] { "", "13600000002" }, filter.msfeGetNumbers(1));

		a = open("contract", "white");
		// Scan imports every contact with its display name, Carl and Dora, to the white list.
		runImport(a, R.id.btnPkgInstalledScan);
		assertArrayEquals(new String[] { "Carl", "13600000003", "Dora", "13600000004" }, filter.msfeGetNumbers(0));

		a = open("smsbox", "black");
		lv = (ListView) a.findViewById(R.id.PkgInstalledListView);
		// The inbox address 13600000004 is looked up among contact numbers, so the row shows
		// Dora's name.
		assertEquals("Dora", row(lv, 0, R.id.pkgInstalledMemSize));
		runImport(a, R.id.btnPkgInstalledScan);
		// New entries follow the existing one, and the +86 address is stored as given.
		assertArrayEquals(new String[] { "", "13600000002", "Dora", "13600000004", "", "+8613600000005" },
				filter.msfeGetNumbers(1));
	}

	@Test
	public void smsBoxWithoutInboxShowsNoRows() {
		// With singletons reset and only READ_SMS granted, the SMS source lists no rows.
		AppTestSupport.resetSingletons();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
		assertEquals(0, ((ListView) open("smsbox", "black").findViewById(R.id.PkgInstalledListView)).getCount());
	}
}
