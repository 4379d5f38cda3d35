package com.calbelia.CalbeLiaForJiangMin;

import java.lang.reflect.Field;

/**
 * The app's singletons keep the context of the test that made them; each test starts them anew.
 */
public class AppTestSupport {
	public static void resetSingletons() throws Exception {
		String[][] fields = { { "MASMSFilter", "mFilter" }, { "MASMSDbHelper", "mDbHelper" },
				{ "MADlgManager", "mDlgMgr" }, { "CalbeLiaNotification", "mNotify" },
				{ "MAContactsObserver", "mContactsObserver" }, { "MAPkgManager", "mManager" },
				{ "MASpamSMSObserver", "mSmsObserver" }, { "CalbeLia", "me" } };
		for (String[] f : fields) {
			Field field = Class.forName("com.calbelia.CalbeLiaForJiangMin." + f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}
}
