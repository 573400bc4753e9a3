/*
 * onStartCommand reads the package path that the update check stored, builds one notification from
 * the notify_view layout and shows it at 0, then downloads on a worker thread. The worker redraws
 * that same notification through notifyProgress as bytes arrive. On success it fires an install
 * intent; on failure it cancels the notification; in both cases it stops the service.
 */
package com.lormelin.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.lormelin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the package named by the update check to Constants.LOCAL_CACHE_URL_APK, showing the
 * progress in a notification, then opens it for install and stops.
 */
public class UpdateService extends Service {

	/**
	 * A single id is used for the start, progress and finish updates, so each one replaces the
	 * last instead of stacking.
	 */
	private static final int NOTIFY_ID = 1;

	private NotificationManager mNotificationManager;
	private Notification.Builder mBuilder;
	private RemoteViews mViews;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An empty path, stored when no update was found, makes new URL throw, so the worker
		// cancels the notification and stops.
		final String path = getSharedPreferences(Constants.UPDATE_TITLE, Context.MODE_PRIVATE).getString(Constants.UPDATE_PATH_PREF, "");
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mViews = new RemoteViews(getPackageName(), R.layout.notify_view);
		mBuilder = new Notification.Builder(this).setSmallIcon(R.drawable.icon).setContent(mViews).setOngoing(true);
		notifyProgress(getString(R.string.notify_start), 0);
		new Thread() {
			public void run() {
				File file = new File(Constants.LOCAL_CACHE_URL_APK);
				try {
					download(path, file);
					notifyProgress(getString(R.string.notify_finish), 100);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					// Needed because startActivity is called from a Service context, which has no
					// task of its own.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					e.printStackTrace();
					mNotificationManager.cancel(NOTIFY_ID);
				}
				stopSelf();
			}
		}.start();
		// If the process is killed during a download, the system does not restart the service.
		return START_NOT_STICKY;
	}

	private void download(String path, File file) throws Exception {
		file.getParentFile().mkdirs();
		HttpURLConnection con = (HttpURLConnection) new URL(path).openConnection();
		int total = con.getContentLength();
		InputStream in = con.getInputStream();
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		int count = 0;
		int shown = 0;
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			count += len;
			// The notification is redrawn only when the percentage moves on.
			int percent = total > 0 ? (int) (count * 100L / total) : 0;
			if (percent > shown) {
				shown = percent;
				notifyProgress(getString(R.string.notify_progress) + percent + "%", percent);
			}
		}
		out.close();
		in.close();
	}

	private void notifyProgress(String text, int percent) {
		mViews.setTextViewText(R.id.msg, text);
		mViews.setProgressBar(R.id.pb, 100, percent, false);
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
	}
}
