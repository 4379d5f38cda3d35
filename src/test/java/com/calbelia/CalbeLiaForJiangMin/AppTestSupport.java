package com.calbelia.CalbeLiaForJiangMin;

import java.util.ArrayList;
import java.util.List;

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
}
