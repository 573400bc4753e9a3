/*
 * Drives the launch flow with Robolectric against StubServer: the splash, the guide and advert
 * screens, the home pager and the main tab host. Each test launches an activity through
 * Start.launch, lets time pass with Start.run or waitUntil, and reads the started intents to check
 * where the app goes.
 */
package com.lormelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lormelin.util.Config;
import com.lormelin.util.Constants;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Launch, guide and advert, home, main tabs. */
public class LaunchTest extends AppTestBase {

	@Test
	public void launchOpensTheAdvertWhenItsPictureArrivesWithinTheSplash() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Start.launch(launcher);
		assertEquals(SplashActivity.class, splash.getClass());
		// Start.run returns the first intent the splash starts within 4000 ms of looper time, or
		// null.
		Intent next = Start.run(splash, 4000);

		assertEquals(AdvertiseActivity.class.getName(), next.getComponent().getClassName());
		// The regex cuts everything up to /pic/, so the check holds whatever host StubServer
		// serves from: anything/pic/ad1.jpg becomes pic/ad1.jpg.
		assertEquals("pic/ad1.jpg", Config.getAdertise().getPicUrl().replaceAll(".*/pic/", "pic/"));
		assertTrue(new File(Constants.LOCAL_CACHE_URL + "/image").isDirectory());
		assertEquals(480, Config.getScreenWidth());
		assertEquals(360, Config.getScaleHeight());
	}

	@Test
	public void launchGoesHomeAfterTwoSecondsWithoutAdverts() throws Exception {
		// With the server down every request fails, so the splash has no advert and falls back to
		// its timer.
		StubServer.stop();
		try {
			Activity splash = Start.launch(new Intent(app, SplashActivity.class));
			// The two runs bracket the timer: nothing starts in the first 1800 ms and home starts
			// within the next 400 ms, which places the delay at about two seconds.
			assertNull(Start.run(splash, 1800));
			Intent next = Start.run(splash, 400);
			assertEquals(BeforeMainActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(splash.isFinishing());

			// Leaving the splash early, as the back key does, opens nothing afterwards.
			ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
			left.get().finish();
			left.pause().stop().destroy();
			// 2400 ms is past the two-second timer, so null here shows the destroyed splash opens
			// nothing.
			assertNull(Start.run(left.get(), 2400));
		} finally {
			// Restarted in finally so that the rest of the run finds the server up even when an
			// assertion failed.
			StubServer.start();
		}
	}

	@Test
	public void firstLaunchShowsSixGuidePagesAndTheLastOpensHome() throws Exception {
		Activity guide = Start.launch(new Intent(app, AdvertiseActivity.class));
		Start.run(guide, 200);
		assertEquals(6, ((ViewPager) guide.findViewById(R.id.gv)).getAdapter().getCount());

		Intent home = Start.tapLastPage(guide);
		assertEquals(BeforeMainActivity.class.getName(), home.getComponent().getClassName());
		// Reaching the last page records the first show, so a later launch of this screen skips
		// the guide.
		assertTrue(!Config.isFirstShow(app));
	}

	@Test
	public void laterLaunchesShowTheCachedAdvertWhoseTapOpensHome() throws Exception {
		// With the first show marked done, AdvertiseActivity shows the cached advert instead of
		// the guide.
		Config.setFirstShow(app);
		// With no cached advert the screen goes home, and the advert list arriving later is no harm.
		Activity none = Start.launch(new Intent(app, AdvertiseActivity.class));
		assertEquals(BeforeMainActivity.class.getName(), nextStarted(none).getComponent().getClassName());
		Start.run(none, 1000);
		// The splash leaves the advert and its picture behind.
		Start.run(Start.launch(new Intent(app, SplashActivity.class)), 4000);
		Activity advert = Start.launch(new Intent(app, AdvertiseActivity.class));
		Start.run(advert, 300);
		ViewPager pager = (ViewPager) advert.findViewById(R.id.gv);
		assertEquals(1, pager.getAdapter().getCount());
		pager.getChildAt(0).findViewById(R.id.news_header_picture).performClick();
		assertEquals(BeforeMainActivity.class.getName(), nextStarted(advert).getComponent().getClassName());
	}

	@Test
	public void homeShowsTheNewsPagesAndOpensArticlesAndTabs() throws Exception {
		final BeforeMainActivity home = (BeforeMainActivity) Start.launch(new Intent(app, BeforeMainActivity.class));
		final ViewPager pager = (ViewPager) home.findViewById(R.id.gv);
		// getCount takes the smaller of the page views and the news, as BeforeMainAdapter does, so
		// 3 means both have arrived.
		waitUntil(() -> pager.getAdapter().getCount() == 3);
		TextView title = (TextView) pager.getChildAt(0).findViewById(R.id.news_header_title);
		assertEquals("新款街车发布", title.getText().toString());

		pager.getChildAt(0).findViewById(R.id.news_header_picture).performClick();
		Intent article = nextStarted(home);
		assertEquals(NewsViewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("news/2401.html", article.getStringExtra("newsUrl"));

		home.findViewById(R.id.radio_month).performClick();
		// The month tab hands tab_num 2 to MainActivity; -1 would mean the extra was missing.
		assertEquals(2, nextStarted(home).getIntExtra("tab_num", -1));

		// The update check ran beside the news.
		SharedPreferences settings = app.getSharedPreferences(Constants.UPDATE_TITLE, 0);
		// Polled, because checkUpdate2 writes from its own thread and gives no callback.
		waitUntil(() -> settings.getBoolean(Constants.UPDATE_PREF, false));
		assertEquals("http://www.sample-magazine.example/app/reader-1.2.apk", settings.getString(Constants.UPDATE_PATH_PREF, ""));
	}

	@Test
	public void mainTabsSwitchFragmentsAndTheMenuShowsSettings() throws Exception {
		MainActivity main = (MainActivity) Start.launch(new Intent(app, MainActivity.class).putExtra("tab_num", 2));
		assertEquals("月刊", ((TextView) main.findViewById(R.id.title)).getText().toString());
		assertTrue(fragmentShown(main) instanceof MonthlyFragment);

		main.findViewById(R.id.radio_weibo).performClick();
		// Fragment transactions are posted, so the looper has to idle before the fragment shown
		// changes.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(fragmentShown(main) instanceof WeiboFragment);
		assertTrue(main.findViewById(R.id.radio_weibo).isSelected());

		shadowOf(main).clickMenuItem(R.id.menu_settings);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(fragmentShown(main) instanceof SettingFragment);

		main.findViewById(R.id.home).performClick();
		assertTrue(main.isFinishing());
	}

	static Object fragmentShown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}
}
