package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CalbeLiaStartTest {
	@Test
	public void startShowsGrid() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<CalbeLia> c = Robolectric.buildActivity(CalbeLia.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) c.get().findViewById(R.id.GridView);
		assertEquals(12, grid.getAdapter().getCount());
	}
}
