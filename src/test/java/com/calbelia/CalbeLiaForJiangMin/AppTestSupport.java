package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.RemoteCallbackList;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's singletons keep the context (and handlers) of the test that made them; each test
 * starts them anew.
 */
public class AppTestSupport {
	/** Dropped filters stay reachable: their finalize would clear the engine's shared lists. */
	private static final List<Object> DROPPED = new ArrayList<Object>();

	public static void resetSingletons() {
		DROPPED.add(ReflectionHelpers.getStaticField(MASMSFilter.class, "mFilter"));
		ReflectionHelpers.setStaticField(MASMSFilter.class, "mFilter", null);
		ReflectionHelpers.setStaticField(MASMSDbHelper.class, "mDbHelper", null);
		ReflectionHelpers.setStaticField(MADlgManager.class, "mDlgMgr", null);
		ReflectionHelpers.setStaticField(CalbeLiaNotification.class, "mNotify", null);
		ReflectionHelpers.setStaticField(MAContactsObserver.class, "mContactsObserver", null);
		ReflectionHelpers.setStaticField(MAPkgManager.class, "mManager", null);
		ReflectionHelpers.setStaticField(MASpamSMSObserver.class, "mSmsObserver", null);
		ReflectionHelpers.setStaticField(CalbeLia.class, "me", null);
	}

	/** Destroys a screen bound to the service: it lets go of its binding and its callback. */
	public static void destroyReleasesService(ActivityController<?> c, ICalbeLiaService service) {
		Application app = RuntimeEnvironment.getApplication();
		RemoteCallbackList<?> callbacks = ((CalbeLiaService) ReflectionHelpers.getField(service, "this$0")).mCallbacks;
		int registered = callbacks.getRegisteredCallbackCount();
		int bound = shadowOf(app).getBoundServiceConnections().size();
		c.pause().stop().destroy();
		assertEquals(registered - 1, callbacks.getRegisteredCallbackCount());
		assertEquals(bound - 1, shadowOf(app).getBoundServiceConnections().size());
	}
}
