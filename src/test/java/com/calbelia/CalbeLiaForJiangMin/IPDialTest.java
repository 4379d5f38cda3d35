/*
 * Drives IP dialling end to end under Robolectric. An ordered outgoing-call broadcast goes through
 * the app's receivers. While IP dialling is on, the call is held and MAOutCallManager is started
 * with the number normalised, and picking a prefix there places an ACTION_CALL. The settings side
 * is reached through the main grid's fourth item and the IPSettingScreen tabs, covering the on/off
 * radios and the prefix list. MASMSDbHelper and MASMSFilter are app-wide singletons, so tests that
 * leave a pending call or change the stored prefixes put them back before returning.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IPDialTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Sends the ordered NEW_OUTGOING_CALL the system sends and returns the number it would dial. */
	private String dial(String number) {
		// Sentinel: it stays "aborted" only if the final receiver never runs, which tells the
		// return line to read the app receiver's result instead.
		final String[] out = {"aborted"};
		Intent it = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		// The initial result data is the dialled number. Each receiver in order may rewrite it,
		// and the final receiver records what is left.
		app.sendOrderedBroadcast(it, null, new BroadcastReceiver() {
			@Override public void onReceive(Context c, Intent i) { out[0] = getResultData(); }
		}, null, Activity.RESULT_OK, number, null);
		// Runs the queued receivers so the outcome is settled before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric skips the final receiver of an aborted broadcast; the system still dials its result.
		BroadcastReceiver r = null;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			if (w.getBroadcastReceiver() instanceof MAOutCallReceiver) r = w.getBroadcastReceiver();
		// A held call comes back as null. For example, "+861795113800000001" with IP dialling on
		// yields null, while with it off the number is returned unchanged.
		return "aborted".equals(out[0]) && shadowOf(r).isBroadcastAborted() ? r.getResultData() : out[0];
	}

	private Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Writes style 2, the "as wish" mode of the settings tests, into the call filter status table,
	 * with the given on/off status and a 00:00–23:59 window.
	 */
	private void ipDialling(int status) {
		MASMSDbHelper.getDBHelper(app).updateCallFilterStatusTable(2, status, 0, 0, 23, 59);
	}

	@Test
	public void outgoingCallIsHeldWhileIPDiallingRuns() {
		ipDialling(1);
		// The call is held and its result is null. The manager then receives the number with +86
		// and the 17951 prefix stripped, so "+861795113800000001" becomes "13800000001".
		assertNull(dial("+861795113800000001"));
		Intent mgr = nextActivity();
		assertEquals(MAOutCallManager.class.getName(), mgr.getComponent().getClassName());
		assertEquals("13800000001", mgr.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
		// The manager's own call, dialled while pending, goes through.
		assertEquals("1795113800000001", dial("1795113800000001"));
		// Letting the manager's own call through starts no second manager.
		assertNull(nextActivity());

		// With the status off, the number passes untouched, the +86 included, and nothing is
		// started.
		ipDialling(0);
		assertEquals("+8613800000002", dial("+8613800000002"));
		assertNull(nextActivity());
	}

	/**
	 * Builds MAOutCallManager with the number as EXTRA_PHONE_NUMBER and takes it through create,
	 * start and resume.
	 */
	private ActivityController<MAOutCallManager> manager(String number) {
		Intent it = new Intent(app, MAOutCallManager.class).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		return Robolectric.buildActivity(MAOutCallManager.class, it).setup();
	}

	@Test
	public void managerPlacesTheCallThroughTheChosenPrefix() {
		ActivityController<MAOutCallManager> c = manager("13800000003");
		MAOutCallManager a = c.get();
		assertEquals(a.getString(R.string.ma_outcall_label), a.getTitle().toString());
		assertEquals("拨打号码：13800000003", ((TextView) a.findViewById(R.id.txtNumberNotify)).getText().toString());
		RadioGroup g = (RadioGroup) a.findViewById(R.id.rdgpOutCallSetting);
		// There is one radio per stored IP prefix plus one for dialling without a prefix; the
		// no-prefix test below leaves exactly that one.
		assertEquals(MASMSDbHelper.getDBHelper(app).getIpNumbers().size() + 1, g.getChildCount());
		RadioButton ip = null;
		for (int i = 0; i < g.getChildCount(); i++)
			if ("17951".equals(((RadioButton) g.getChildAt(i)).getText().toString())) ip = (RadioButton) g.getChildAt(i);
		ip.performClick();
		a.findViewById(R.id.btnCallResultOK).performClick();
		assertTrue(a.isFinishing());
		// The started call is read only after the finishing activity has been paused and stopped.
		c.pause().stop();
		Intent call = nextActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialled number is prefix plus number: "17951" + "13800000003" = "1795113800000003".
		// The intent also carries the calbelia-android-ipphone flag.
		assertEquals("tel:1795113800000003", call.getDataString());
		assertTrue(call.getBooleanExtra("calbelia-android-ipphone", false));
	}

	@Test
	public void managerCancelAndBackDropTheCall() {
		ipDialling(1);
		// Pass 0 closes the manager with its cancel button, pass 1 with a BACK key down and up.
		// Either way it finishes without starting a call.
		for (int back = 0; back < 2; back++) {
			assertNull(dial("13800000004"));
			ActivityController<MAOutCallManager> c = Robolectric.buildActivity(MAOutCallManager.class, nextActivity()).setup();
			if (back == 1) {
				c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else c.get().findViewById(R.id.btnCallResultCancel).performClick();
			assertTrue(c.get().isFinishing());
			c.pause().stop();
			assertNull(nextActivity());
		}
		// The pending entry went with the call: the next dial is held again.
		assertNull(dial("13800000004"));
		// Clears the entry the last dial left pending, as the filter singleton outlives this test.
		MASMSFilter.getMASmsFilter(app).removePendingCall("13800000004");
	}

	@Test
	public void numbersAreNormalisedAndThePendingEntryToggles() {
		ipDialling(1);
		// Each case is the input, then the number handed to the manager. A leading 0086 is
		// dropped, the 17901 prefix is dropped, +44 is rewritten as 0044, and a plain number is
		// kept.
		String[][] cases = {{"008613800000006", "13800000006"}, {"1790113800000007", "13800000007"},
				{"+4420000008", "004420000008"}, {"13800000009", "13800000009"}};
		for (String[] c : cases) {
			// Each number toggles a pending entry: the first dial holds it and opens the manager,
			// the second passes the original digits through, and the third holds it again.
			assertNull(dial(c[0]));
			assertEquals(c[1], nextActivity().getStringExtra(Intent.EXTRA_PHONE_NUMBER));
			assertEquals(c[0], dial(c[0]));
			assertNull(nextActivity());
			assertNull(dial(c[0]));
			assertNotNull(nextActivity());
			// The pending entry is keyed by the normalised number; removing it lets the next case
			// start with nothing pending.
			MASMSFilter.getMASmsFilter(app).removePendingCall(c[1]);
		}
	}

	@Test
	public void managerWithoutPrefixesOffersTheDefaultOnly() {
		MASMSDbHelper db = MASMSDbHelper.getDBHelper(app);
		List<String> saved = db.getIpNumbers();
		// Empties the stored prefixes; the finally block adds the same list back so other tests
		// still see the defaults.
		db.DelIpNumbers(saved);
		try {
			ActivityController<MAOutCallManager> c = manager("13800000005");
			// With no prefixes, the manager shows the ma_outcall_asipnull text and a single radio,
			// and OK dials the plain number.
			assertEquals(app.getString(R.string.ma_outcall_asipnull), ((TextView) c.get().findViewById(R.id.txtNumberAsIP)).getText().toString());
			assertEquals(1, ((RadioGroup) c.get().findViewById(R.id.rdgpOutCallSetting)).getChildCount());
			c.get().findViewById(R.id.btnCallResultOK).performClick();
			c.pause().stop();
			assertEquals("tel:13800000005", nextActivity().getDataString());
		} finally {
			db.AddIpNumbers(saved);
		}
	}

	/**
	 * Opens the main CalbeLia screen, clicks its fourth grid item to reach IPSettingScreen, and
	 * returns the content intent of the tab with the given tag. Idling first lets the grid lay out
	 * its children so item 3 exists.
	 */
	private Intent tab(String tag) {
		ActivityController<CalbeLia> main = Robolectric.buildActivity(CalbeLia.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) main.get().findViewById(R.id.GridView);
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		Intent screen = nextActivity();
		assertEquals(IPSettingScreen.class.getName(), screen.getComponent().getClassName());
		IPSettingScreen s = Robolectric.buildActivity(IPSettingScreen.class, screen).setup().get();
		return shadowOf(shadowOf(s.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	@Test
	public void ipSettingRadiosStoreTheState() {
		Intent it = tab("tabCallFilterSus");
		ipDialling(1);
		ActivityController<MAIPCallSetting> c = Robolectric.buildActivity(MAIPCallSetting.class, it).setup();
		RadioGroup g = (RadioGroup) c.get().findViewById(R.id.rdgpIPCallSetting);
		// The radio shows the stored status, on here. Clicking End stores off at once, and a
		// second instance reads that back.
		assertEquals(R.id.rdOpenIPCall, g.getCheckedRadioButtonId());
		c.get().findViewById(R.id.rdEndIPCall).performClick();
		assertFalse(MASMSFilter.getMASmsFilter(app).isIPCallRunning());
		MAIPCallSetting other = Robolectric.buildActivity(MAIPCallSetting.class, it).setup().get();
		assertEquals(R.id.rdEndIPCall, ((RadioGroup) other.findViewById(R.id.rdgpIPCallSetting)).getCheckedRadioButtonId());
		other.findViewById(R.id.rdOpenIPCall).performClick();
		// Restarting and resuming the first instance makes its radios read the status the second
		// instance stored.
		c.pause().stop().restart().start().resume();
		assertEquals(R.id.rdOpenIPCall, g.getCheckedRadioButtonId());
		assertTrue(MASMSFilter.getMASmsFilter(app).isIPCallRunning());
	}

	/**
	 * Opens the add dialog through options menu item 0, enters the number and presses OK. The
	 * dialog is returned so callers can check whether it stayed open.
	 */
	private AlertDialog add(MAIPNumbers a, String number) {
		a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.ipnumberphone_edit)).setText(number);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	/**
	 * Lists the prefix of each adapter row, read from its map under MAIPNumbers.IP_PHONE_NUMBER.
	 */
	private List<String> shown(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add(((Map<String, String>) lv.getAdapter().getItem(i)).get(MAIPNumbers.IP_PHONE_NUMBER));
		return l;
	}

	@Test
	public void ipNumberListAddsAndDeletes() {
		MAIPNumbers a = Robolectric.buildActivity(MAIPNumbers.class, tab("tabIPNumberList")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.IPNumberListView);
		// These are the four default prefixes, in stored order.
		assertEquals(Arrays.asList("17951", "12593", "17911", "17901"), shown(lv));

		// An empty number is refused with a toast, and the dialog stays open for another try.
		AlertDialog d = add(a, "");
		assertEquals(a.getString(R.string.ipnumberlist), ((TextView) d.findViewById(R.id.ipnumberphone_view)).getText().toString());
		assertEquals("号码不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.ipnumberphone_edit)).setText("10193");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertEquals(Arrays.asList("17951", "12593", "17911", "17901", "10193"), shown(lv));

		// A sixth prefix is refused with the limit toast; the dialog closes and the list stays at
		// five.
		assertFalse(add(a, "10194").isShowing());
		assertEquals("IP号码最多五个", ShadowToast.getTextOfLatestToast());
		assertEquals(5, shown(lv).size());

		shadowOf(Looper.getMainLooper()).idle();
		// Ticks rows 1 and 4, which are 12593 and 10193. Menu item 1 then asks for confirmation
		// and deletes both from the list and the database.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		lv.performItemClick(lv.getChildAt(4), 4, 4);
		a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 1, 0);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("17951", "17911", "17901"), shown(lv));
		assertEquals(Arrays.asList("17951", "17911", "17901"), MASMSDbHelper.getDBHelper(app).getIpNumbers());
		// Puts 12593 back so the stored prefixes again hold the four defaults.
		MASMSDbHelper.getDBHelper(app).AddIpNumbers(Arrays.asList("12593"));
	}
}
