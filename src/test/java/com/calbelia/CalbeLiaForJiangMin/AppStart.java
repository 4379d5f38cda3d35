package com.calbelia.CalbeLiaForJiangMin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host: launches CalbeLia with real bound services and the permissions a
 * device grants at install, lets the service connect, and prints what the screen shows.
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG);
		CalbeLia main = Robolectric.buildActivity(CalbeLia.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + main.getTitle());
		GridView grid = (GridView) main.findViewById(R.id.GridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView label = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.ItemText);
			System.out.println("[" + i + "] " + label.getText());
		}
		for (Dialog dlg : ShadowDialog.getShownDialogs()) {
			if (dlg.isShowing())
				System.out.println("dialog: " + shadowOf(dlg).getTitle() + " "
						+ (dlg instanceof android.app.AlertDialog ? shadowOf((android.app.AlertDialog) dlg).getMessage() : "(splash)"));
		}
	}
}
