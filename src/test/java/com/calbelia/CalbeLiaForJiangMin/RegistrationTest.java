package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/** Lets the clock reach the daemon's next run and waits until its thread has done it. */
	private static void daemonRun(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		for (Looper l : ShadowLooper.getAllLoopers())
			if (l.getThread().getName().equals("MAPkgManagerThreadAutoDo"))
				shadowOf(l).idle();
	}

	@Test
	public void serviceRegistersTheDeviceOnceThenStops() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// What a device has: the permission granted at install, and this app's running process.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), android.os.Process.myPid(), new String[] {app.getPackageName()});
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(proc));
		// A Wi-Fi-only device: it has no mobile radio.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		Robolectric.buildService(CalbeLiaService.class).create();
		daemonRun(30);
		// No server: the post fails at once and the next run tries again.
		assertEquals(0, MAGlobolSettings.GetUserRegResult());

		try (Stub stub = new Stub("RegisterStub")) {
			daemonRun(20);
			assertEquals(1, MAGlobolSettings.GetUserRegResult());
			String line = stub.nextLine();
			assertTrue(line, line.contains("os_name=android") && line.endsWith("-> 000"));
			daemonRun(20);
			Thread.sleep(200);
			assertNull(stub.nextLine());
		}
	}
}
