package cn.domob.exchange.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.domob.exchange.AppExchangeAppInfo;
import cn.domob.exchange.AppExchangeEngine;
import cn.domob.exchange.ExchangeExample;
import cn.domob.exchange.StandIn;
import com.calbelia.CalbeLiaForJiangMin.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppExchangeViewTest {
	/**
	 * Shared by every test of the class: it is started in startServer and stopped in stopServer,
	 * so its printed lines build up across tests.
	 */
	static StandIn server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Passes 0 as msPer8KB and writes two 16 KB APKs, app0.apk and app1.apk, into the server's
		// files folder.
		server = new StandIn(ExchangeExample.APPS, 0, 16, 16);
	}

	@AfterClass
	public static void stopServer() {
		server.close();
	}

	static ExchangeExample.Host startHost() {
		ExchangeExample.setPublisherId(RuntimeEnvironment.getApplication(), "pub-1");
		final ExchangeExample.Host host = Robolectric.buildActivity(ExchangeExample.Host.class,
				new Intent().putExtra("server", server.base)).setup().get();
		// Waiting for item 1's image data as well as a count of 2 makes sure the icons have
		// loaded, not just the list.
		StandIn.await("the icons", () -> host.panel.adapter.getCount() == 2
				&& ((AppExchangeAppInfo) host.panel.adapter.getItem(1)).getImageData() != null);
		return host;
	}

	/** Drags the handle through the given y values, ms apart; with no pause before letting go it flings. */
	static void drag(final AppExchangeView panel, long ms, long pause, float... ys) {
		// Child 0 is the handle; each event is stamped i * ms after a down at time 0, so ms sets
		// the drag speed.
		View handle = panel.getChildAt(0);
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			handle.dispatchTouchEvent(MotionEvent.obtain(0, i * ms, MotionEvent.ACTION_MOVE, 5, ys[i], 0));
		}
		// Example: ms 100, three ys and pause 1000 release at 300 + 1000 = 1300 ms; ms 10, four ys
		// and pause 0 release at 40 ms, right after the last move at 30 ms, which makes a fling.
		long end = ys.length * ms + pause;
		if (pause > 0) {
			// held still before letting go
			handle.dispatchTouchEvent(MotionEvent.obtain(0, end, MotionEvent.ACTION_MOVE, 5, ys[ys.length - 1], 0));
		}
		handle.dispatchTouchEvent(MotionEvent.obtain(0, end, MotionEvent.ACTION_UP, 5, ys[ys.length - 1], 0));
		// Waits until the snap or fling has ended and dragState is READY again, so the next drag
		// starts from rest.
		StandIn.await("the slide", () -> panel.dragState == AppExchangeView.DragState.READY);
	}

	static boolean open(AppExchangeView panel) {
		// Asserts that dismissed and a GONE content view agree before answering, so every open
		// check also verifies that the two stay in step.
		assertEquals(panel.dismissed, panel.contentView.getVisibility() == View.GONE);
		return !panel.dismissed;
	}

	@Test
	public void panelShowsAppsOpensAndClosesByTapDragAndFling() {
		AppExchangeView panel = startHost().panel;
		ListView list = (ListView) panel.findViewById(R.id.domobex_list);
		View row = list.getAdapter().getView(0, null, list);
		// The row at adapter position 0 joins its name, size and description texts with |.
		assertEquals("Notes|256 KB|Quick notes", ((TextView) row.findViewById(R.id.domobex_name)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.domobex_size0)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.domobex_des)).getText());
		assertEquals(24, ((ImageView) row.findViewById(R.id.domobex_icon)).getDrawable().getIntrinsicWidth());
		assertFalse(open(panel));

		// A tap on the handle toggles the panel, and each tap waits for its animation to end.
		ExchangeExample.tap(panel.getChildAt(0));
		StandIn.await("opening", () -> panel.dragState == AppExchangeView.DragState.READY);
		assertTrue(open(panel) && list.isShown());
		ExchangeExample.tap(panel.getChildAt(0));
		StandIn.await("closing", () -> panel.dragState == AppExchangeView.DragState.READY);
		assertFalse(open(panel));

		// the bottom panel opens upward: a slow drag past half way opens it, a short one does not
		drag(panel, 100, 1000, 400, 380, 360);
		// From 400 up to 360 is only 40 px, so the panel stays closed; from 400 to 200 opens it.
		assertFalse(open(panel));
		drag(panel, 100, 1000, 400, 300, 200);
		assertTrue(open(panel));
		// A slow 100 px drag down, from 200 to 300, leaves it open.
		drag(panel, 100, 1000, 200, 250, 300);
		assertTrue(open(panel));
		// a quick fling closes or opens it whatever the distance
		drag(panel, 10, 0, 200, 215, 230, 245);
		// Only 45 px down in 30 ms, released at once, still closes it; 45 px up then reopens it.
		assertFalse(open(panel));
		drag(panel, 10, 0, 400, 385, 370, 355);
		assertTrue(open(panel));
	}

	@Test
	public void closedZoomPanelShowsItsHandleAgain() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AppExchangeEngine.getInstance(a).setServerBaseURL(server.base);
		AppExchangeView zoom = panel(a, "center", "zoom");
		a.setContentView(zoom);
		ExchangeExample.tap(zoom.getChildAt(0));
		StandIn.await("opening", () -> !zoom.dismissed && zoom.dragState == AppExchangeView.DragState.READY);
		ExchangeExample.tap(zoom.getChildAt(0));
		StandIn.await("closing", () -> zoom.dismissed && zoom.dragState == AppExchangeView.DragState.READY);
		assertFalse(open(zoom));
		// A finished close leaves no animation set on the panel.
		assertNull(zoom.getAnimation());
	}

	@Test
	public void reportsPostTheirFields() {
		ExchangeExample.Host host = startHost();
		// other tests of this class open panels too
		final int shown = server.linesWith("show_list").size();
		ExchangeExample.tap(host.panel.getChildAt(0));
		// Opening the panel posts one show-list report to /rp, which must carry both app ids, the
		// spot, the publisher id and an Android user agent.
		StandIn.await("show-list", () -> server.linesWith("REPORT /rp", "show_list").size() == shown + 1);
		assertEquals(shown + 1, server.linesWith("show_list", "\"id\":[\"notes\",\"weather\"]", "spot=main",
				"ipb=pub-1", "ua=Android,").size());

		ListView list = (ListView) host.findViewById(R.id.domobex_list);
		// Clicking row 1 shows a confirmation dialog; its positive button starts that app's
		// download.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for download_finish; by then the show_detail and download reports from the same
		// click must be present too.
		StandIn.await("download-finished", () -> server.linesWith("REPORT /rp", "download_finish").size() == 1);
		assertEquals(1, server.linesWith("REPORT /rp", "show_detail", "\"id\":[\"weather\"]", "spot=main").size());
		// the download report goes to the app's click URL
		assertEquals(1, server.linesWith("REPORT /click/weather", "\"type\":\"download\"", "\"id\":[\"weather\"]",
				"spot=main", "ipb=pub-1").size());
		assertEquals(1, server.linesWith("download_finish", "\"id\":[\"weather\"]", "spot=main").size());
		// Opening the details and downloading post no further show_list report.
		assertEquals(shown + 1, server.linesWith("show_list").size());
	}

	/** Runs FlingRunnable on the given drag state; returns {from, to} of the slide, or null if none. */
	static Animation slide(AppExchangeView v, AppExchangeView.DragState state, boolean dismissed, float offset,
			float velocity) {
		// Clears any earlier animation, so a null result means this run started none.
		v.clearAnimation();
		v.dragState = state;
		v.dismissed = dismissed;
		// With layoutOrientation 1 the offset goes to offsetY, otherwise to offsetX.
		v.offsetX = v.layoutOrientation == 1 ? 0 : offset;
		v.offsetY = v.layoutOrientation == 1 ? offset : 0;
		v.velocity = velocity;
		v.contentView.setVisibility(View.VISIBLE); // as a drag or a tap does
		// FlingRunnable reads the fields set above and leaves the animation, dismissed, dragState
		// and content visibility that the test then checks.
		new FlingRunnable(v).run();
		return v.getAnimation();
	}

	static float[] ends(AppExchangeView v, Animation a) {
		// Samples the animation at time 0 and at its duration and takes the translation along the
		// panel's axis from each matrix, giving {from, to} in px.
		float[] ends = new float[2], m = new float[9];
		// Sizes the animation for a 320 x 348 view in a 320 x 470 parent before sampling.
		a.initialize(320, 348, 320, 470);
		a.setStartTime(0);
		for (int i = 0; i < 2; i++) {
			Transformation t = new Transformation();
			a.getTransformation(i * a.getDuration(), t);
			t.getMatrix().getValues(m);
			ends[i] = m[v.layoutOrientation == 1 ? Matrix.MTRANS_Y : Matrix.MTRANS_X];
		}
		return ends;
	}

	static AppExchangeView panel(Activity a, String position, String type) {
		// Builds a panel from attributes alone: a position, an animation type and a 600 ms
		// duration.
		return new AppExchangeView(a, Robolectric.buildAttributeSet().addAttribute(R.attr.position, position)
				.addAttribute(R.attr.animationType, type).addAttribute(R.attr.animationDuration, "600").build());
	}

	@Test
	public void flingRunnableSnapAndFlingPaths() {
		AppExchangeEngine.getInstance(RuntimeEnvironment.getApplication()).setServerBaseURL(server.base);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AppExchangeView v = panel(a, "bottom", "shake_vertical");
		AppExchangeView.DragState TRACKING = AppExchangeView.DragState.TRACKING, FLYING = AppExchangeView.DragState.FLYING;

		// released in place: no animation, at rest, content shown or gone
		assertNull(slide(v, TRACKING, false, 0, 0));
		// With no offset and no velocity the open panel stays open at rest; when dismissed at
		// offset 300 it stays closed with its content GONE.
		assertTrue(v.dragState == AppExchangeView.DragState.READY && v.contentView.getVisibility() == View.VISIBLE);
		assertNull(slide(v, TRACKING, true, 300, 0));
		assertTrue(v.dragState == AppExchangeView.DragState.READY && v.contentView.getVisibility() == View.GONE);

		// released nearer the other end: slides there at the aligning pace (600 ms per 300 px)
		Animation an = slide(v, TRACKING, false, 200, 0);
		// Released open at 200 of 300 px, it closes over the remaining 100 px in 100 * 600 / 300 =
		// 200 ms.
		assertTrue(v.dismissed);
		assertArrayEquals(new float[] { 200, 300 }, ends(v, an), 0.5f);
		assertEquals(200, an.getDuration());
		assertTrue(an.getInterpolator() instanceof DecelerateInterpolator);
		// Released at 250 while dismissed, it stays closed and slides the last 50 px.
		an = slide(v, TRACKING, true, 250, 0);
		assertTrue(v.dismissed);
		assertArrayEquals(new float[] { 250, 300 }, ends(v, an), 0.5f);

		// a fling away closes at the fling's speed (at least 20 ms), a fling back opens at the aligning pace
		an = slide(v, FLYING, false, 0, 1500);
		// A 1500 fling closes the open panel; 300 px at 1500 px/s takes 200 ms, at a linear pace.
		assertTrue(v.dismissed);
		assertEquals(200, an.getDuration());
		assertTrue(an.getInterpolator() instanceof LinearInterpolator);
		// At 60000 the computed 300 / 60000 s = 5 ms is raised to the 20 ms floor.
		assertEquals(20, slide(v, FLYING, false, 0, 60000).getDuration());
		// A -1500 fling from 300 opens it across the full 300 px at the aligning pace of 600 ms,
		// whatever the fling speed.
		an = slide(v, FLYING, true, 300, -1500);
		assertFalse(v.dismissed);
		assertArrayEquals(new float[] { 300, 0 }, ends(v, an), 0.5f);
		assertEquals(600, an.getDuration());

		// the other directions: a top panel hides upward, in_from_left to the left; zoom scales
		AppExchangeView top = panel(a, "top", "shake_vertical");
		// At rest and dismissed, the top panel slides from 0 to -300, off the top.
		assertArrayEquals(new float[] { 0, -300 }, ends(top, slide(top, AppExchangeView.DragState.READY, true, 0, 0)), 0.5f);
		AppExchangeView left = panel(a, "center", "in_from_left");
		// Opening from rest, the in_from_left panel slides in from -300 to 0.
		assertArrayEquals(new float[] { -300, 0 }, ends(left, slide(left, AppExchangeView.DragState.READY, false, 0, 0)), 0.5f);
		AppExchangeView zoom = panel(a, "center", "zoom");
		an = slide(zoom, AppExchangeView.DragState.READY, false, 0, 0);
		// Zoom opens with a scale animation of the given 600 ms, and its close takes 700 ms.
		assertTrue(an instanceof ScaleAnimation && an.getDuration() == 600);
		assertEquals(700, slide(zoom, AppExchangeView.DragState.READY, true, 0, 0).getDuration());
	}
}
