package com.calbelia.CalbeLiaForJiangMin;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's singletons keep the context (and handlers) of the test that made them; each test
 * starts them anew.
 */
public class AppTestSupport {
	public static void resetSingletons() {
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
