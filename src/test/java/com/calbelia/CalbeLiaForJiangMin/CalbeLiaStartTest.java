/*
 * Starts the main CalbeLia screen under Robolectric and checks its launch: starting its service,
 * the splash dialog, one shortcut broadcast and twelve grid tiles, plus what each tile and menu
 * item starts. Further tests cover the one-time offer to import contacts into the white list,
 * leaving during that import, the boot receiver and the binder's spam SMS calls. setUp clears the
 * app's singletons before each test, and start idles the main looper so work the screen posts
 * during setup has run before the checks.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalbeLiaStartTest {
	Application app;

	@Before
	public void setUp() {
		// Must run before any screen is built, or getMASmsFilter and the other singletons would
		// return objects made by an earlier test.
		AppTestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
	}

	private CalbeLia start() {
		CalbeLia main = Robolectric.buildActivity(CalbeLia.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Builds the tile's view afresh from the adapter and returns the resource id its image came
	 * from, so a toggle's state can be read from its icon.
	 */
	private int icon(CalbeLia main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.GridView);
		ImageView img = (ImageView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.ItemImage);
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startBindsServiceShowsSplashShortcutAndGrid() {
		CalbeLia main = start();
		assertEquals(CalbeLiaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The first dialog shown is the splash, and it is gone once 3.6 s of looper time have
		// passed.
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof MADlgManager.MASlashDialog);
		assertTrue(ShadowDialog.getShownDialogs().get(0).isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

		long shortcuts = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
		// Exactly one install-shortcut broadcast is sent, and a second launch adds none.
		assertEquals(1, shortcuts);
		Robolectric.buildActivity(CalbeLia.class).setup();
		shortcuts = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
		assertEquals(1, shortcuts);

		ListAdapter grid = ((GridView) main.findViewById(R.id.GridView)).getAdapter();
		// The tiles come in this order; their positions are the ones the click tests below use.
		assertEquals(12, grid.getCount());
		String[] labels = new String[12];
		for (int i = 0; i < 12; i++)
			labels[i] = ((TextView) grid.getView(i, null, null).findViewById(R.id.ItemText)).getText().toString();
		assertEquals(Arrays.asList(app.getString(R.string.ma_pkg_anti), app.getString(R.string.egnstatus),
				app.getString(R.string.incallstatus), app.getString(R.string.ipdial), app.getString(R.string.taskmanager),
				app.getString(R.string.setting), app.getString(R.string.ma_pkg_scan_result), app.getString(R.string.viewspam),
				app.getString(R.string.viewincallspam), app.getString(R.string.blackwhitenumber),
				app.getString(R.string.matoolsbox), app.getString(R.string.recommendresource)), Arrays.asList(labels));
	}

	@Test
	public void filterTilesToggleStateAndIcon() {
		CalbeLia main = start();
		GridView grid = (GridView) main.findViewById(R.id.GridView);
		// Reads both states first and checks each flip against them, so the test holds whatever
		// state the filter starts in; tiles 1 and 2 are the toggles.
		boolean sms = MASMSFilter.getMASmsFilter(main).isEngRunning();
		boolean call = MASMSFilter.getMASmsFilter(main).isInCallRunning();
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 2, 2);
		assertEquals(!sms, MASMSFilter.getMASmsFilter(main).isEngRunning());
		assertEquals(!call, MASMSFilter.getMASmsFilter(main).isInCallRunning());
		// Tile 1 shows egnon while the engine runs and egnoff when it is stopped; tile 2 uses
		// selected1 and unselected1 the same way.
		assertEquals(sms ? R.drawable.egnoff : R.drawable.egnon, icon(main, 1));
		assertEquals(call ? R.drawable.unselected1 : R.drawable.selected1, icon(main, 2));
		// A second click on tile 1 restores its first state and icon.
		grid.performItemClick(null, 1, 1);
		assertEquals(sms, MASMSFilter.getMASmsFilter(main).isEngRunning());
		assertEquals(sms ? R.drawable.egnon : R.drawable.egnoff, icon(main, 1));
	}

	@Test
	public void tilesAndMenuStartTheirScreens() {
		CalbeLia main = start();
		// Drops the activities started during launch, so each tile's intent is the next one in the
		// queue.
		shadowOf(app).clearNextStartedActivities();
		GridView grid = (GridView) main.findViewById(R.id.GridView);
		// The null entries are tiles 1 and 2, the toggles, which start no screen.
		Class<?>[] screens = { MAPkgsHelthCheck.class, null, null, IPSettingScreen.class, TaskMgrScreen.class,
				SettingScreen.class, MAAntiVirusScreen.class, MASpamSMSList.class, MASpamINCALLList.class,
				NumberListScreen.class, MATools.class, MAHelpView.class };
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(null, i, i);
			Intent started = shadowOf(main).getNextStartedActivity();
			if (screens[i] == null) {
				assertNull(started);
			} else {
				assertEquals(screens[i].getName(), started.getComponent().getClassName());
			}
		}
		// Menu item 0 opens an SMS composer prefilled with the recommendation text, item 1 the
		// about screen and item 2 the help page.
		main.onOptionsItemSelected(new RoboMenuItem(0));
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(app.getString(R.string.ma_recommond_desc), sms.getStringExtra("sms_body"));
		main.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals(MAAboutInfo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals("file:///android_asset/help.htm", shadowOf(main).getNextStartedActivity().getStringExtra("xz_url_toload"));
	}

	@Test
	public void firstStartImportsContactsIntoWhiteListOnce() {
		// Two contact rows are registered for the import to read.
		HostProviders.register(new Object[0][], new Object[][] { { 1, "Alice", "13800000001" }, { 2, "Bob", "13800000002" } },
				new Object[0][]);
		CalbeLia main = start();
		// On first start the latest dialog offers the import; accepting it and idling for a second
		// adds each contact's name and number to list 0, the white list, and toasts the end
		// message.
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.ma_wn_importnotify), shadowOf(dlg).getMessage());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(app.getString(R.string.ma_numbers_importfromcontacts_end), ShadowToast.getTextOfLatestToast());
		List<String> white = Arrays.asList(MASMSFilter.getMASmsFilter(main).msfeGetNumbers(0));
		assertTrue(white.containsAll(Arrays.asList("Alice", "13800000001", "Bob", "13800000002")));

		// A further launch no longer offers the import.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(CalbeLia.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void leavingDuringImportStopsItAndReleasesTheService() {
		HostProviders.register(new Object[0][], new Object[][] { { 1, "Alice", "13800000001" }, { 2, "Bob", "13800000002" } },
				new Object[0][]);
		// Keeps the controller so that destroyReleasesService can pause, stop and destroy this
		// screen.
		ActivityController<CalbeLia> c = Robolectric.buildActivity(CalbeLia.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Destroying the screen while the import runs must drop both its binding and its callback.
		AppTestSupport.destroyReleasesService(c, c.get().mService);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(ShadowToast.getTextOfLatestToast()); // no import went on behind the closed screen
	}

	@Test
	public void cancelledImportIsNotOfferedAgain() {
		start();
		// Cancelling the offer also counts as an answer, so a second start shows no dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void bootStartsTheService() {
		// Delivers BOOT_COMPLETED directly to each receiver registered for it.
		for (android.content.BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED)))
			r.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(CalbeLiaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void serviceBinderAnswersTheMainScreen() throws Exception {
		CalbeLia main = start();
		// mService is the binder the screen received when it connected.
		ICalbeLiaService service = main.mService;
		assertNotNull(service);
		CalbeLiaSMSItem sms = new CalbeLiaSMSItem();
		sms.setFrom("10086");
		sms.setPerson("");
		sms.setBody("spam body");
		sms.setDate(String.valueOf(System.currentTimeMillis()));
		// A spam SMS written through the db helper is read, deleted and found gone through the
		// binder, so both reach the same store.
		MASMSDbHelper.getDBHelper(main).insertSpamSMS(Arrays.asList(sms));
		List<CalbeLiaSMSItem> spams = service.getSpamSMS();
		assertEquals(1, spams.size());
		assertEquals("spam body", spams.get(0).getBody());
		// delSpamSMS returns how many messages it deleted, 1 here.
		assertEquals(1, service.delSpamSMS(spams));
		assertTrue(service.getSpamSMS().isEmpty());
		service.ClearSpamNotify();
		// Unregistering null must not throw.
		service.unregisterCallback(null);
	}
}
