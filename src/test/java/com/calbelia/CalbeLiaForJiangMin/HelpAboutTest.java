/*
 * Follows the main screen into its help, resources, toolbox and about screens and checks what each
 * one loads or starts. start asserts that an intent names the expected screen class and then
 * builds that screen from it, tab reads the intent behind a tab, page gives the last URL the help
 * web view loaded, and menu clicks every options item and lists each started intent's action and
 * data. Permission to read the phone state is granted before every test.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void grant() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	private Intent next() {
		// Reads the application's queue of started activities, which gives null once it is empty.
		return shadowOf(app).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent it) {
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	private static Intent tab(TabActivity a, String tag) {
		TabHost.TabSpec spec = shadowOf(a.getTabHost()).getSpecByTag(tag);
		return shadowOf(spec).getContentAsIntent();
	}

	private static String page(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.mahelpwebview)).getLastLoadedUrl();
	}

	/** Clicks each item the screen puts in its options menu; returns the started intents' data. */
	private String menu(Activity a) {
		// onPrepareOptionsMenu fills the menu; each item's click must be handled and start one
		// intent.
		RoboMenu m = new RoboMenu(a);
		a.onPrepareOptionsMenu(m);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < m.size(); i++) {
			assertTrue(shadowOf(a).clickMenuItem(m.getItem(i).getItemId()));
			Intent it = next();
			sb.append(it.getAction()).append(' ').append(it.getDataString()).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void toolBoxShowsVendorPageThenTools() {
		MAToolBoxs box = Robolectric.buildActivity(MAToolBoxs.class).setup().get();
		// The toolbox opens on the vendor page tab, whose screen loads the vendor's web address.
		assertEquals("tabMAWorldPage", shadowOf(box.getTabHost()).getCurrentTabSpec().getTag());
		MAWorld world = start(MAWorld.class, tab(box, "tabMAWorldPage"));
		assertEquals(app.getString(R.string.moanworld), world.getTitle());
		assertEquals(app.getString(R.string.ma_www_address), page(world));
		assertEquals(MATools.class.getName(), tab(box, "tabMAToolsList").getComponent().getClassName());
	}

	@Test
	public void helpPagesFromMenuAndTileWithTheirLinks() {
		CalbeLia main = Robolectric.buildActivity(CalbeLia.class).setup().get();
		((GridView) main.findViewById(R.id.GridView)).performItemClick(null, 11, 11);
		// Tile 11 opens the help screen on the recommended resources page.
		MAHelpView res = start(MAHelpView.class, next());
		assertEquals("推荐资源", res.getTitle());
		assertEquals("http://www.app-vendor.example/androidre/index3.htm", page(res));

		// Menu item 2 opens the same screen on the bundled help file.
		shadowOf(main).clickMenuItem(2);
		MAHelpView help = start(MAHelpView.class, next());
		assertEquals("帮助", help.getTitle());
		assertEquals("file:///android_asset/help.htm", page(help));

		WebView view = (WebView) help.findViewById(R.id.mahelpwebview);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// No QQ browser: the first link also opens its download page, later ones only load here.
		assertTrue(client.shouldOverrideUrlLoading(view, "http://a.example/"));
		assertEquals("http://mtthome.3g.qq.com/sd/d?action=index&channel_id=20577", next().getDataString());
		assertEquals("http://a.example/", page(help));
		client.shouldOverrideUrlLoading(view, "http://b.example/");
		assertNull(next());
		assertEquals("http://b.example/", page(help));

		// Installing a package with the expected browser's package name makes the client hand the
		// next link to that browser's VIEW action, while the page stays on the previous link.
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mtt";
		qq.applicationInfo = new ApplicationInfo();
		qq.applicationInfo.packageName = qq.packageName;
		qq.applicationInfo.sourceDir = "/data/app/com.tencent.mtt.apk";
		qq.applicationInfo.nonLocalizedLabel = "QQ浏览器";
		shadowOf(app.getPackageManager()).installPackage(qq);
		client.shouldOverrideUrlLoading(view, "http://c.example/");
		Intent it = next();
		assertEquals("com.tencent.QQBrowser.action.VIEW", it.getAction());
		assertEquals("http://c.example/", it.getDataString());
		assertEquals("http://b.example/", page(help));
	}

	@Test
	public void aboutTabsShowTheTextsWithTheirMenus() {
		CalbeLia main = Robolectric.buildActivity(CalbeLia.class).setup().get();
		// Menu item 1 opens the about screen, whose tabs are built from their intents.
		shadowOf(main).clickMenuItem(1);
		MAAboutInfo about = start(MAAboutInfo.class, next());

		MAAboutDetails details = start(MAAboutDetails.class, tab(about, "tabMAAboutDetails"));
		assertTrue(((TextView) details.findViewById(R.id.mauserlicence_view)).getText().toString()
				.startsWith("卡贝利亚安全卫士 1.0\n"));
		// The details menu dials, sends mail and opens two pages; the licence menu below opens two
		// pages.
		assertEquals("android.intent.action.DIAL tel:01000000000\n"
				+ "android.intent.action.VIEW mailto:support@calbelia.example\n"
				+ "android.intent.action.VIEW http://www.partner.example\n"
				+ "android.intent.action.VIEW http://wap.partner.example\n", menu(details));

		MAUserLicence licence = start(MAUserLicence.class, tab(about, "tabMAUserlicence"));
		assertTrue(((TextView) licence.findViewById(R.id.mauserlicence_view)).getText().toString()
				.startsWith("卡贝利亚安全卫士 用户协议\n"));
		assertEquals("android.intent.action.VIEW http://www.vendor.example\n"
				+ "android.intent.action.VIEW http://wap.vendor.example\n", menu(licence));
	}
}
