/*
 * Covers the More list and the screens it opens, and the whole update path from check to
 * installer. The update test chains DataUtil.checkUpdate2, the settings screen's marked button and
 * its dialog, then runs UpdateService by hand, since the activity only records the service start.
 */
package com.lormelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.lormelin.db.FavoriteDao;
import com.lormelin.model.WeeklyItem;
import com.lormelin.util.Constants;
import com.lormelin.util.DataUtil;
import com.lormelin.util.UpdateService;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** More, help, feedback, about, update. */
public class MoreTest extends AppTestBase {

	@Test
	public void clearingTheCacheAfterConfirmingDeletesFavouritesAndCachedFiles() throws Exception {
		// A saved weekly item and a cached image give the clear-cache action something to delete
		// in both places.
		FavoriteDao.getFavoriteDao(app).addWeeklyItem(new WeeklyItem());
		File cached = new File(Constants.LOCAL_CACHE_URL + "/image/w1.jpg");
		assertTrue(cached.createNewFile());

		MoreActivity more = (MoreActivity) Start.launch(new Intent(app, MoreActivity.class));
		ListView list = (ListView) more.findViewById(R.id.lv);
		// The rows need a layout pass before getChildAt can return them.
		Start.run(more, 100);
		// Row 3 is the clear-cache entry; it asks first and clears only after the positive button.
		list.performItemClick(list.getChildAt(3), 3, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The delete finishes off the main looper, so the test waits for the success toast before
		// checking the file and the favourites.
		waitUntil(() -> "清除成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(cached.exists());
		assertEquals(0, favourites().size());

		// Index 3 is null because the clear-cache row opens a dialog, not an activity; each other
		// index maps a row to the screen it opens.
		String[] opened = { FavoriteActivity.class.getName(), HelpActivity.class.getName(), FeedbackActivity.class.getName(), null,
				AboutUsActivity.class.getName() };
		for (int i = 0; i < opened.length; i++) {
			if (opened[i] != null) {
				list.performItemClick(list.getChildAt(i), i, 0);
				assertEquals(opened[i], nextStarted(more).getComponent().getClassName());
			}
		}
	}

	@Test
	public void helpFeedbackAndAboutShowTheirPagesAndVersion() throws Exception {
		HelpActivity help = (HelpActivity) Start.launch(new Intent(app, HelpActivity.class));
		Start.run(help, 100);
		assertEquals(6, ((ViewPager) help.findViewById(R.id.gv)).getAdapter().getCount());

		FeedbackActivity feedback = (FeedbackActivity) Start.launch(new Intent(app, FeedbackActivity.class));
		assertEquals("意见反馈 版本：1.1", ((TextView) feedback.findViewById(R.id.version)).getText().toString());
		feedback.findViewById(R.id.send).performClick();
		assertTrue(feedback.isFinishing());

		AboutUsActivity about = (AboutUsActivity) Start.launch(new Intent(app, AboutUsActivity.class));
		assertEquals("版本：1.1", ((TextView) about.findViewById(R.id.version)).getText().toString());
		about.findViewById(R.id.back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void theMarkedSettingsButtonDownloadsTheNewPackageAndOpensTheInstaller() throws Exception {
		new DataUtil().checkUpdate2(app);
		waitUntil(() -> app.getSharedPreferences(Constants.UPDATE_TITLE, 0).getBoolean(Constants.UPDATE_PREF, false));

		MainActivity main = (MainActivity) Start.launch(new Intent(app, MainActivity.class));
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		Start.run(main, 100);
		Drawable[] marks = ((TextView) main.findViewById(R.id.checkUpTv)).getCompoundDrawables();
		// Index 2 is the right-hand compound drawable, the mark shown when an update is stored.
		assertTrue(marks[2] != null);
		main.findViewById(R.id.checkUp).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.run(main, 100);
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand, which starts the
		// download thread.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		final File apk = new File(Constants.LOCAL_CACHE_URL_APK);
		// Waiting on the file length shows the whole 100 KiB body was written, not just that the
		// file exists.
		waitUntil(() -> apk.length() == 100 * 1024);
		// The worker thread starts the installer from the service, so the intent is looked for on
		// the application, not on main.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every update reused the same notification id, so exactly one notification remains.
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void withNoUpdateTheSettingsButtonOnlySaysSo() throws Exception {
		MainActivity main = (MainActivity) Start.launch(new Intent(app, MainActivity.class));
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		Start.run(main, 100);
		// Preferences start empty in each test, so no update is stored and the mark is absent.
		assertTrue(((TextView) main.findViewById(R.id.checkUpTv)).getCompoundDrawables()[2] == null);
		main.findViewById(R.id.checkUp).performClick();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}
}
