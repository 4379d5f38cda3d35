/*
 * Runs the app-exchange download flow under Robolectric against a StandIn server: a slow download
 * cancelled through its notification's dialog, a quick one completed and installed, and one whose
 * file is gone, leaving a notification with no action. download and answer act out the user's
 * taps. After each tap they idle the main looper so that the work the tap posted runs.
 */
package cn.domob.donwload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.domob.exchange.ExchangeExample;
import cn.domob.exchange.StandIn;
import com.calbelia.CalbeLiaForJiangMin.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppExchangeDownloaderTest {
	static void download(ListView list, int position) {
		// Clicking a row opens the app's detail dialog; its positive button starts the download.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the notification and answers DownloadCancelActivity's dialog. */
	static DownloadCancelActivity answer(Application app, String appId, int button) throws Exception {
		// Sending contentIntent acts as a tap on the notification; Robolectric records the started
		// activity, which is then built from that intent.
		ExchangeExample.notification(app, appId).contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		DownloadCancelActivity a = Robolectric.buildActivity(DownloadCancelActivity.class, opened).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Each button of the dialog is expected to close the activity.
		assertTrue(a.isFinishing());
		return a;
	}

	static String text(Notification n) {
		// String.valueOf turns a missing text into the string "null" rather than null.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void downloadCancelContinueInstallLater() throws Exception {
		// notes: 2 MB at 8 KB per 30 ms (about 8 s); weather: 16 KB
		try (StandIn server = new StandIn(ExchangeExample.APPS, 30, 2048, 16)) {
			final Application app = RuntimeEnvironment.getApplication();
			ExchangeExample.Host host = Robolectric.buildActivity(ExchangeExample.Host.class,
					new Intent().putExtra("server", server.base)).setup().get();
			// Taps the panel's first child, its handle, to open it.
			ExchangeExample.tap(host.panel.getChildAt(0));
			final ListView list = (ListView) host.findViewById(R.id.domobex_list);
			StandIn.await("the list", () -> list.getCount() == 2);

			download(list, 0);
			// Waits until notes has reported at least 5 progress, so the cancel reaches a download
			// that is still running.
			StandIn.await("progress", () -> ExchangeExample.notification(app, "notes").extras
					.getInt(Notification.EXTRA_PROGRESS) >= 5);
			// "continue" leaves it running, "cancel download" stops it
			answer(app, "notes", DialogInterface.BUTTON_POSITIVE);
			// Downloaders are kept in a map keyed by app id.
			assertTrue(AppExchangeDownloader.downloaders.containsKey("notes"));
			answer(app, "notes", DialogInterface.BUTTON_NEGATIVE);
			StandIn.await("the cancel", () -> !AppExchangeDownloader.downloaders.containsKey("notes")
					&& ExchangeExample.notification(app, "notes") == null);
			// Cancelling also removes the partial file.
			assertFalse(new File(app.getExternalFilesDir(null), "notes.apk").exists());

			download(list, 1);
			StandIn.await("the finish", () -> text(ExchangeExample.notification(app, "weather")).startsWith("下载完成"));
			File apk = new File(app.getExternalFilesDir(null), "weather.apk");
			// 16 * 1024 = 16384 bytes, matching the 16 given to StandIn for weather.
			assertEquals(16 * 1024, apk.length());
			assertFalse(AppExchangeDownloader.downloaders.containsKey("weather"));
			// "later" closes and keeps the notification; "install" starts the installer once and clears it
			answer(app, "weather", DialogInterface.BUTTON_NEGATIVE);
			assertNotNull(ExchangeExample.notification(app, "weather"));
			DownloadCancelActivity a = answer(app, "weather", DialogInterface.BUTTON_POSITIVE);
			Intent install = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(apk.getPath(), install.getData().getPath());
			// A second null shows the installer was started only once.
			assertNull(shadowOf(a).getNextStartedActivity());
			assertNull(ExchangeExample.notification(app, "weather"));

			// a failed download's notification opens nothing
			new File(server.apps.getParentFile(), "files/app0.apk").delete();
			download(list, 0);
			StandIn.await("the failure", () -> text(ExchangeExample.notification(app, "notes")).equals("下载失败"));
			assertNull(ExchangeExample.notification(app, "notes").contentIntent);
		}
	}
}
