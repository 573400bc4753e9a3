package com.lormelin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.content.Intent;
import android.os.Looper;

import com.lormelin.db.DBHelper;
import com.lormelin.db.FavoriteDao;
import com.lormelin.model.FavoriteItem;
import com.lormelin.util.Config;
import com.lormelin.util.Constants;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Each test starts as a new process would: the stand-in server with its original content, no
 * cached database, token or advert, and the cache folders the splash screen makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app;

	@Before
	public void freshProcess() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// These statics outlive a test in the same JVM; nulled, the next test builds them anew.
		clearStatic(FavoriteDao.class, "mFavoriteDao");
		clearStatic(DBHelper.class, "mDBHelper");
		clearStatic(Config.class, "accessToken");
		clearStatic(Config.class, "advertise");
		clearStatic(Config.class, "status");
		// Made here because tests that skip the splash still write images into it.
		new File(Constants.LOCAL_CACHE_URL + Constants.LOCAL_CACHE_URL_IMAGE).mkdirs();
	}

	@After
	public void letThreadsFinish() throws InterruptedException {
		// Image loads still running would post into the next test's looper.
		Thread.sleep(200);
	}

	/**
	 * Static fields only; a renamed field makes every test's setup fail.
	 */
	private static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs the main looper and gives the app's threads time until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 150 rounds: about 6 s real and 15 s of looper time before giving up.
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			Thread.sleep(40);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Checked once more so a condition met on the last round still passes.
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** What FavoriteActivity lists: the saved news, weekly and monthly items. */
	protected List<FavoriteItem> favourites() throws InterruptedException {
		final List<FavoriteItem> items = new ArrayList<FavoriteItem>();
		final boolean[] done = { false };
		// The list is read only after the handler's message comes on the main looper.
		FavoriteDao.getFavoriteDao(app).getFavoriteItemList(items, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				done[0] = true;
			}
		});
		waitUntil(() -> done[0]);
		return items;
	}

	/** Signs in through the stand-in sign-in page, as AuthorizeActivity does. */
	protected void signIn() throws Exception {
		AuthorizeActivity authorize = (AuthorizeActivity) Start.launch(new Intent(app, AuthorizeActivity.class));
		WebView web = (WebView) authorize.findViewById(R.id.authorize_web);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// The redirect is read rather than followed, because the app takes it from the WebView's
		// page start.
		page.setInstanceFollowRedirects(false);
		String redirect = page.getHeaderField("Location");
		// Hands the redirect to the WebViewClient as a loading WebView would, which ends the
		// sign-in.
		shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
	}
}
