/*
 * Tests the tools screen and its three lookups. Tile 10 of the main screen opens a two-tile tools
 * grid. The dictionary tile loads a page in a WebView, whose client turns speech and audio links
 * into view intents. The number and weather lookups ask the WebXmlStub process and render its
 * answers as text and list rows. Each lookup is checked again after that process is closed, when
 * the connection-needed message shows, and with empty or blank input, when only a toast shows.
 * search types the text, taps the button, and idles the main looper every 50 ms until its
 * condition holds.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	/**
	 * JUnit builds a new instance for each test, so each test reads the application afresh.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void grant() {
		// Every test gets the phone-state permission before any screen is built.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	private <T extends Activity> T started(Class<T> cls) {
		// Consumes the next started intent, checks that it targets cls, and builds that activity
		// from it, so the intent's extras reach it as in a real start.
		Intent it = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	private <T extends Activity> T tool(int tile, Class<T> cls) {
		MATools tools = Robolectric.buildActivity(MATools.class).setup().get();
		((GridView) tools.findViewById(R.id.GridView)).performItemClick(null, tile, tile);
		// The tile's intent is consumed and turned into the activity, so the caller gets the tool
		// screen itself.
		return started(cls);
	}

	private static void search(Activity a, int edit, int button, String text, BooleanSupplier done) throws Exception {
		((EditText) a.findViewById(edit)).setText(text);
		a.findViewById(button).performClick();
		// Up to 200 rounds of 50 ms, about 10 s; on timeout it returns quietly and the assertions
		// after it report the failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void toolsTileOpensDictionaryAndNumberLookup() {
		CalbeLia main = Robolectric.buildActivity(CalbeLia.class).setup().get();
		((GridView) main.findViewById(R.id.GridView)).performItemClick(null, 10, 10);
		GridView grid = (GridView) started(MATools.class).findViewById(R.id.GridView);
		// Exactly two tiles, the dictionary at 0 and the number lookup at 1; weather is reached
		// through onWhetherSearch instead.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(MAYouDaoWordSearch.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(null, 1, 1);
		assertEquals(MANumberSearch.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dictionaryLoadsTheWordAndHandlesLinks() throws Exception {
		MAYouDaoWordSearch dict = tool(0, MAYouDaoWordSearch.class);
		// The dictionary needs no server answer before its page is requested, so the condition is
		// true at once.
		search(dict, R.id.edtYouDaoWord, R.id.btnYouDaoSearch, "apple", () -> true);
		WebView view = (WebView) dict.findViewById(R.id.maYouDaowebview);
		ShadowWebView web = shadowOf(view);
		String page = "http://dict.youdao.com/dp/dp?q=apple&version=android_1.1&keyfrom=YOUR_KEYFROM";
		assertEquals(page, web.getLastLoadedUrl());

		WebViewClient client = web.getWebViewClient();
		// A speech: link is consumed and becomes a voice intent for the typed word.
		assertTrue(client.shouldOverrideUrlLoading(view, "speech:x"));
		assertEquals("http://dict.youdao.com/dictvoice?audio=apple", shadowOf(app).getNextStartedActivity().getDataString());
		// An audio: link with an http target opens that target.
		client.shouldOverrideUrlLoading(view, "audio:http://voice.example/s.mp3");
		assertEquals("http://voice.example/s.mp3", shadowOf(app).getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(view, "audio:file:///sdcard/s.mp3");
		// An audio: link to a file starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		view.loadUrl("about:blank");
		// After about:blank moves the view off the page, an outside link brings the view back to
		// the dictionary page, which is again the last URL loaded.
		client.shouldOverrideUrlLoading(view, "http://other.example/");
		assertEquals(page, web.getLastLoadedUrl());
	}

	@Test
	public void numberLookupShowsProvinceCityAndCard() throws Exception {
		MANumberSearch ns = tool(1, MANumberSearch.class);
		try (Stub stub = new Stub("WebXmlStub")) {
			// The condition waits for the answer text; the server process stops when the try block
			// ends.
			search(ns, R.id.edtNumberSearch, R.id.btnNumberSearch, "13800138000", () -> text(ns, R.id.txtNumberSearch).length() > 0);
		}
		assertEquals("省份：北京\n城市：北京\n卡类型：\n  北京移动全球通卡\n\n", text(ns, R.id.txtNumberSearch));
		// The progress dialog is dismissed once the answer shows.
		assertFalse(ns.myDialog.isShowing());
	}

	@Test
	public void numberLookupShortAnswerFailureAndEmptyEntry() throws Exception {
		MANumberSearch ns = tool(1, MANumberSearch.class);
		try (Stub stub = new Stub("WebXmlStub")) {
			search(ns, R.id.edtNumberSearch, R.id.btnNumberSearch, "13999999999", () -> text(ns, R.id.txtNumberSearch).length() > 0);
		}
		// An unknown number gets 未知 in every field.
		assertEquals("省份：未知\n城市：未知\n卡类型：\n  未知\n\n", text(ns, R.id.txtNumberSearch));

		// With the server closed, the lookup ends in the connection-needed message.
		search(ns, R.id.edtNumberSearch, R.id.btnNumberSearch, "13800138000", () -> text(ns, R.id.txtNumberSearch).length() > 0);
		assertEquals(app.getString(R.string.mawebserviceneedConnection) + "\n", text(ns, R.id.txtNumberSearch));
		assertFalse(ns.myDialog.isShowing());

		// Empty input sends nothing and only shows the toast.
		search(ns, R.id.edtNumberSearch, R.id.btnNumberSearch, "", () -> true);
		assertEquals(app.getString(R.string.manumberplacesearchneedno), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weatherShowsTheCityAndItsDays() throws Exception {
		MATools tools = Robolectric.buildActivity(MATools.class).setup().get();
		// Weather is opened through the tools screen's handler rather than a grid tile.
		tools.onWhetherSearch();
		MAWhetherSearch ws = started(MAWhetherSearch.class);
		ListView list = (ListView) ws.findViewById(R.id.WhetherListView);
		// the parser a device uses
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "org.apache.harmony.xml.parsers.DocumentBuilderFactoryImpl");
		try (Stub stub = new Stub("WebXmlStub")) {
			search(ws, R.id.edtWhetherSearch, R.id.btnWhetherSearch, "广州", () -> text(ws, R.id.txtWhetherSearch).length() > 0);
			assertTrue(text(ws, R.id.txtWhetherSearch).startsWith("天气：广东 广州\n"));
			// Three day entries; the third is checked field by field, with map keys named after
			// the row views.
			assertEquals(3, list.getAdapter().getCount());
			Map<?, ?> day = (Map<?, ?>) list.getAdapter().getItem(2);
			assertEquals("阵雨", day.get("WhetherItemSky"));
			assertEquals("16℃/21℃", day.get("WhetherItemTemp"));
			assertEquals("东南风2级", day.get("WhetherItemWind"));

			search(ws, R.id.edtWhetherSearch, R.id.btnWhetherSearch, "东京", () -> text(ws, R.id.txtWhetherSearch).length() > 0);
			// An unknown city gives 天气：未知 and empties the list.
			assertEquals("天气：未知", text(ws, R.id.txtWhetherSearch));
			assertEquals(0, list.getAdapter().getCount());
		} finally {
			// The property is cleared even on failure, so later tests get the default parser
			// again.
			System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
		}
		search(ws, R.id.edtWhetherSearch, R.id.btnWhetherSearch, "广州", () -> text(ws, R.id.txtWhetherSearch).length() > 0);
		// With the server gone, the connection-needed message replaces the weather text.
		assertEquals(app.getString(R.string.mawebserviceneedConnection), text(ws, R.id.txtWhetherSearch));

		// A single space counts as no input, the same as empty.
		search(ws, R.id.edtWhetherSearch, R.id.btnWhetherSearch, " ", () -> true);
		assertEquals(app.getString(R.string.mawhetherplacesearchneedno), ShadowToast.getTextOfLatestToast());
	}
}
