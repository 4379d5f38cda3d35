/*
 * Besides the printed walk-through, supplies helpers that the other exchange tests use: the APPS
 * answer, the Host activity, tap, setPublisherId and notification lookup by app id. Each step
 * waits through StandIn.await on the server's log or on UI state before going on, because the
 * list, the icons and the download arrive asynchronously. The server's report lines are printed at
 * the end, so the flow can be followed from both sides.
 */
package cn.domob.exchange;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.domob.donwload.DownloadCancelActivity;
import cn.domob.exchange.view.AppExchangeSetting;
import cn.domob.exchange.view.AppExchangeView;
import com.calbelia.CalbeLiaForJiangMin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Example: a host app's screen holding the app-exchange panel, against the stand-in ad server
 * (stubs/ExchangeAdServer.java) on an app list made here. It prints what the panel shows, opens it,
 * downloads an app, installs it from the notification and prints the reports the server got.
 *
 *   mvn -B -q test -Dtest=ExchangeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeExample {
	/**
	 * Two apps, notes and weather; their res files app0.apk and app1.apk are what
	 * AppExchangeDownloaderTest deletes to force a failure.
	 */
	public static final String APPS = "{\"status\":\"ok\",\"interval\":300,\"res_id\":\"r1\",\"apps\":["
			+ "{\"id\":\"notes\",\"name\":\"Notes\",\"size\":\"256 KB\",\"desc\":\"Quick notes\",\"icon\":\"@BASE@/files/icon.png\","
			+ "\"click\":\"@BASE@/click/notes\",\"res\":\"@BASE@/files/app0.apk\"},"
			+ "{\"id\":\"weather\",\"name\":\"Weather\",\"size\":\"64 KB\",\"desc\":\"Forecasts\",\"icon\":\"@BASE@/files/icon.png\","
			+ "\"click\":\"@BASE@/click/weather\",\"res\":\"@BASE@/files/app1.apk\"}]}";

	/** The host app's part: its screen holds the panel at the bottom, the engine uses the given server. */
	public static class Host extends Activity {
		public AppExchangeView panel;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The server URL is set before the panel is built, so the panel's first list request
			// goes to the test server.
			AppExchangeEngine.getInstance(this).setServerBaseURL(getIntent().getStringExtra("server"));
			AppExchangeSetting.setGender("f");
			// as a layout would give them: app:position="bottom" app:animationType="shake_vertical" app:spot="main"
			panel = new AppExchangeView(this, Robolectric.buildAttributeSet().addAttribute(R.attr.position, "bottom")
					.addAttribute(R.attr.animationType, "shake_vertical").addAttribute(R.attr.spot, "main").build());
			FrameLayout root = new FrameLayout(this);
			// Fills the width, wraps the height and sits at the bottom of the screen.
			root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			setContentView(root);
		}
	}

	/** The host manifest's application meta-data DOMOB_PID. */
	public static void setPublisherId(Application app, String id) {
		Bundle meta = new Bundle();
		meta.putString(DomobAdManager.PUBLISHER_ID_KEY, id);
		// Robolectric's mutable package info lets the test supply the meta-data the app would
		// otherwise read from its manifest.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
	}

	public static void tap(View v) {
		// A down at time 0 and an up at 50 ms, both at (5, 5) inside the view, make a short tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	public static Notification notification(Context c, String appId) {
		// Notifications are looked up under appId.hashCode(); the result is null when none is
		// posted, which the tests assert on.
		return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(appId.hashCode());
	}

	@Test
	public void run() throws Exception {
		try (StandIn server = new StandIn(APPS, 5, 256, 64)) {
			final Application app = RuntimeEnvironment.getApplication();
			setPublisherId(app, "example-publisher");
			final Host host = Robolectric.buildActivity(Host.class, new Intent().putExtra("server", server.base)).setup().get();
			final ListView list = (ListView) host.findViewById(R.id.domobex_list);
			// Waits for both rows and for the second row's icon, since the icon bytes are printed
			// below.
			StandIn.await("the icons", () -> list.getCount() == 2
					&& ((AppExchangeAppInfo) list.getItemAtPosition(1)).getImageData() != null);
			for (int i = 0; i < list.getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				System.out.println("panel row: " + ((TextView) row.findViewById(R.id.domobex_name)).getText() + " | "
						+ ((TextView) row.findViewById(R.id.domobex_size0)).getText() + " | "
						+ ((TextView) row.findViewById(R.id.domobex_des)).getText() + " | icon "
						+ ((AppExchangeAppInfo) list.getItemAtPosition(i)).getImageData().length + " bytes");
			}

			tap(host.panel.getChildAt(0)); // the handle
			// Opening the panel makes the server log a show_list report.
			StandIn.await("the panel to open", () -> !server.linesWith("show_list").isEmpty());
			System.out.println("panel open, list shown: " + list.isShown());

			// Row 1 is weather in APPS.
			list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
			System.out.println("detail: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().replace('\n', ' '));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StandIn.await("the download", () -> !server.linesWith("download_finish").isEmpty());
			Notification n = notification(app, "weather");
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TEXT));

			n.contentIntent.send();
			Intent opened = shadowOf(app).getNextStartedActivity();
			DownloadCancelActivity dialog = Robolectric.buildActivity(DownloadCancelActivity.class, opened).setup().get();
			System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling lets the install start that the click posted be recorded before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("install: " + shadowOf(dialog).getNextStartedActivity().toUri(0)
					+ "; notification left: " + notification(app, "weather"));
			for (String line : server.lines) {
				System.out.println("server: " + line);
			}
		}
	}
}
