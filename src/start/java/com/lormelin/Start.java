package com.lormelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start, not a test: does the host's part for one run of the app under Robolectric. With the
 * stand-in server up it launches the manifest's launcher activity as Android would, runs the clock
 * and gives the app's threads time, follows each activity the app starts, and saves a PNG of each
 * screen under target/screens/. The first launch's guide waits for a tap on its last page; the
 * start makes that tap, as the user would, to reach the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// At most ten screens, so activities that keep opening each other cannot loop forever.
			for (int screen = 1; next != null && screen <= 10; screen++) {
				Activity activity = launch(next);
				// Each screen gets up to 4 s of looper time to open the next.
				next = run(activity, 4000);
				save(activity, screen);
				// The guide opens nothing by itself; without this tap the run would stop on it.
				if (next == null && activity instanceof AdvertiseActivity) {
					next = tapLastPage(activity);
				}
			}
		} finally {
			StubServer.stop();
		}
	}

	/** Creates, starts and resumes the activity the intent names. */
	public static Activity launch(Intent intent) throws Exception {
		// Needs an intent with a component; the launch intent and the intents the app starts have
		// one.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume, as a real launch would.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Runs the main looper's clock in 100 ms steps, letting the app's threads work in real time
	 * between them, until the activity starts another one (returned) or the time is up (null).
	 */
	public static Intent run(Activity activity, long millis) throws InterruptedException {
		for (long time = 0; time < millis; time += 100) {
			// 40 ms real per 100 ms of looper time: a 4000 ms run takes about 1.6 s for the app's
			// threads.
			Thread.sleep(40);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				return started;
			}
		}
		return null;
	}

	static Intent tapLastPage(Activity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.gv);
		// Without animation, so the last page is attached at once.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		// All attached pages are clicked, since child order need not match page order.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.news_header_picture).performClick();
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	static void save(Activity activity, int screen) throws Exception {
		View view = activity.getWindow().getDecorView();
		// A fixed 480×800 frame, the screen width LaunchTest expects.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Named by screen number and activity, so a rerun overwrites the same files.
		File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
