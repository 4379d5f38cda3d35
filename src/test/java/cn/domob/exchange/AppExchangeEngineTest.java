/*
 * Tests AppExchangeEngine's list fetching, caching and retry scheduling, plus
 * AppDataResponse.fromJson parsing. All of it runs against one StandIn server shared by the class.
 * Requests are counted through server.linesWith("LIST"). The next fetch's delay is read from the
 * main looper's next scheduled task time. Because the Robolectric clock advances only through
 * idleFor, answerAfter sets the next answer and then runs the clock on to the scheduled fetch.
 */
package cn.domob.exchange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.domob.exchange.view.AppExchangeView;
import com.calbelia.CalbeLiaForJiangMin.R;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppExchangeEngineTest {
	static StandIn server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for all tests, so each test sets its own answer and counts requests
		// relative to those already logged.
		server = new StandIn("{}", 0);
	}

	@AfterClass
	public static void stopServer() {
		server.close();
	}

	static String list(int interval, String... ids) {
		StringBuilder apps = new StringBuilder();
		for (String id : ids) {
			apps.append(apps.length() > 0 ? "," : "").append("{\"id\":\"" + id + "\",\"name\":\"" + id
					+ "\",\"icon\":\"@BASE@/files/icon.png\"}");
		}
		return "{\"status\":\"ok\",\"interval\":" + interval + ",\"apps\":[" + apps + "]}";
	}

	static ExchangeExample.Host startHost() {
		return Robolectric.buildActivity(ExchangeExample.Host.class, new Intent().putExtra("server", server.base))
				.setup().get();
	}

	/** Waits for the n-th list request and the fetch it schedules; returns the delay in ms. */
	static long nextFetchDelay(int n) {
		// Both conditions are needed: the n-th request must be logged and a task must be scheduled
		// in the future, or the delay could be read before the fetch has scheduled its follow-up.
		StandIn.await("list request " + n, () -> server.linesWith("LIST").size() == n
				&& shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
		// Delay = scheduled uptime minus current uptime, in ms.
		return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
	}

	/** Sets the server's next answer and lets the clock run delay ms. */
	static void answerAfter(String answer, long delay) throws Exception {
		server.setApps(answer);
		// Advancing by the delay runs the scheduled fetch, which then receives the answer just
		// set.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay));
	}

	@Test
	public void fetchesPublishesLoadsIconsAndCaches() throws Exception {
		server.setApps(list(100, "e1", "e2"));
		int before = server.linesWith("LIST").size();
		ExchangeExample.Host host = startHost();
		final ListView list = (ListView) host.findViewById(R.id.domobex_list);
		StandIn.await("the list", () -> list.getCount() == 2);
		// Icons load after the list, so they need a wait of their own.
		StandIn.await("the icons", () -> ((AppExchangeAppInfo) list.getItemAtPosition(1)).getImageData() != null);
		Drawable icon = ((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.domobex_icon)).getDrawable();
		assertEquals(24, icon.getIntrinsicWidth()); // the served icon, not the 48 px placeholder
		assertEquals("e1", ((AppExchangeAppInfo) list.getItemAtPosition(0)).getName());

		// within the interval a second panel gets the list from the cache
		AppExchangeView panel2 = new AppExchangeView(host);
		((ViewGroup) host.panel.getParent()).addView(panel2);
		final ListView list2 = (ListView) panel2.findViewById(R.id.domobex_list);
		StandIn.await("the cached list", () -> list2.getCount() == 2);
		// Only one more LIST request than before, so panel2's list came from the cache.
		assertEquals(before + 1, server.linesWith("LIST").size());

		// the next fetch comes after the interval, and its list reaches the panels
		long delay = nextFetchDelay(before + 1);
		assertEquals(100000, delay, 1000); // the panel's frames may have moved the clock on
		// its icon comes from the cache, though the server no longer serves it
		new File(server.apps.getParentFile(), "files/icon.png").delete();
		// The icon is deleted before the refresh, so a non-null image afterwards must come from
		// the cache.
		answerAfter(list(100, "e3"), delay);
		StandIn.await("the new list", () -> list.getCount() == 1 && list2.getCount() == 1
				&& server.linesWith("LIST").size() == before + 2);
		assertNotNull(((AppExchangeAppInfo) list.getItemAtPosition(0)).getImageData());
	}

	@Test
	public void fromJsonBranches() throws Exception {
		AppDataResponse ok = AppDataResponse.fromJson(new JSONObject(
				"{\"status\":\"ok\",\"res_id\":\"7\",\"apps\":[{\"id\":\"a\",\"name\":\"A\",\"size\":\"1 MB\",\"desc\":\"d\","
						+ "\"icon\":\"i\",\"click\":\"c\",\"res\":\"r\"}]}"));
		assertTrue(ok.isSuccess());
		// No interval in the JSON gives 300; the error case below shows a negative interval (-5)
		// also gives 300.
		assertEquals(300, ok.intervalSeconds);
		assertEquals("7", ok.resourceId);
		AppExchangeAppInfo a = ok.apps.get(0);
		assertEquals("a|A|1 MB|d|i|c|r", a.getAppID() + "|" + a.getName() + "|" + a.getSize() + "|" + a.getDescription()
				+ "|" + a.getImageUrl() + "|" + a.getClickUrl() + "|" + a.getDownloadUrl());

		AppDataResponse err = AppDataResponse.fromJson(new JSONObject("{\"status\":\"error\",\"no_retry\":true,\"interval\":-5}"));
		assertFalse(err.isSuccess());
		assertTrue(err.isNoRetry());
		assertEquals(300, err.intervalSeconds);
		assertTrue(err.apps.isEmpty());

		// A missing status, or an app with no id, makes fromJson return null for the whole
		// response.
		assertNull(AppDataResponse.fromJson(new JSONObject("{\"apps\":[]}")));
		assertNull(AppDataResponse.fromJson(new JSONObject("{\"status\":\"ok\",\"apps\":[{\"name\":\"no id\"}]}")));
	}

	@Test
	public void retrySchedule() throws Exception {
		server.setApps(list(100, "r1"));
		int n = server.linesWith("LIST").size();
		AppExchangeEngine engine = AppExchangeEngine.getInstance(RuntimeEnvironment.getApplication());
		engine.setServerBaseURL(server.base);
		engine.getAppData();
		// Interval 100 s gives a delay of 100000 ms.
		assertEquals(100000, nextFetchDelay(++n));

		// an answer that does not parse counts as a network failure: 10 s, 20 s, 30 s, ...
		answerAfter("<html>", 100000);
		// Consecutive failures wait 10 s times their count: 10000, 20000, 30000 ms.
		assertEquals(10000, nextFetchDelay(++n));
		answerAfter("<html>", 10000);
		assertEquals(20000, nextFetchDelay(++n));
		answerAfter("<html>", 20000);
		assertEquals(30000, nextFetchDelay(++n));

		// a server error retries after its own interval; a success resets the back-off
		answerAfter("{\"status\":\"error\",\"interval\":50}", 30000);
		assertEquals(50000, nextFetchDelay(++n));
		answerAfter(list(100, "r1"), 50000);
		assertEquals(100000, nextFetchDelay(++n));
		answerAfter("<html>", 100000);
		// The failure right after a success starts again at 10000 ms, showing that the back-off
		// was reset.
		assertEquals(10000, nextFetchDelay(++n));

		// with no_retry nothing more is scheduled
		answerAfter("{\"status\":\"error\",\"no_retry\":true}", 10000);
		final int last = ++n;
		StandIn.await("the last request", () -> server.linesWith("LIST").size() == last);
		// The real sleep gives the last request time to finish before the clock jumps an hour,
		// after which the count must still be unchanged.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		assertEquals(last, server.linesWith("LIST").size());
	}
}
