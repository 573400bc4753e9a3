/*
 * Shows the splash screen, stores screen metrics in Config, then after a fixed delay opens either
 * the ad screen or the news entry screen. onCreate posts MAKE_DIR, which creates the cache folders
 * and schedules the jump to BeforeMainActivity, and it also starts the ad list fetch. When ads
 * arrive, the first ad's image is requested. If that image is in the cache while the news jump is
 * still pending, the pending jump is swapped for one to AdvertiseActivity at the same moment. Each
 * step after the fetch runs as a message on mHandler.
 */
package com.lormelin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;

import com.lormelin.model.Advertise;
import com.lormelin.util.Config;
import com.lormelin.util.Constants;
import com.lormelin.util.DataUtil;
import com.lormelin.util.ImageLoader;
import com.lormelin.util.ImageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动界面
 */
public class SplashActivity extends Activity {
	/**
	 * 引导页间隔时间所使用的常量
	 */
	protected static final int SPLASH_INTERVAL = 2000;
	/**
	 * 创建文件夹过程所用到的常量
	 */
	protected static final int MAKE_DIR = 0;
	/** 跳转到广告所使用的常量 */
	protected static final int TO_ADVERTISE = 2;
	/** 跳转到新闻所使用的常量 */
	protected static final int TO_NEWS_MAIN = 4;
	private static final int GET_LIST_DATA = 3;
	private static final int GET_LIST_IMAGE = 5;
	/**
	 * For this code the handler looks up the first ad's image in ImageManager and switches the
	 * jump only if the bitmap is there.
	 */
	private static final int REFRESH_LIST_FOR_IMAGE = 1;

	/**
	 * Ads appended by the listener; only index 0 is used, and the image and ad steps run only once
	 * it holds at least one entry.
	 */
	private List<Advertise> listData = new ArrayList<Advertise>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		Config.setScreenWidth(metrics.widthPixels);
		Config.setScaleHeight(metrics.widthPixels, metrics.heightPixels);
		Config.setNewsScaleHeight(metrics.widthPixels, metrics.heightPixels);
		Config.setWeekScaleWidth(metrics.widthPixels, metrics.heightPixels);
		Config.setMonthScaleWidth(metrics.widthPixels, metrics.heightPixels);
		Config.setMonthContentScaleWidth(metrics.widthPixels,
				metrics.heightPixels);
		
		Config.setWeekScaleHeight(metrics.widthPixels, metrics.heightPixels);
		Config.setMonthScaleHeight(metrics.widthPixels, metrics.heightPixels);
		Config.setMonthContentScaleHeight(metrics.widthPixels,
				metrics.heightPixels);

		// Posted rather than called, so folder setup and the start of the timer run after onCreate
		// returns.
		mHandler.sendEmptyMessage(MAKE_DIR);

		getAdvertise();
	}

	/**
	 * Set when MAKE_DIR runs; REFRESH_LIST_FOR_IMAGE subtracts it from the current time to find
	 * how much of SPLASH_INTERVAL is left.
	 */
	long mStartTime = 0;

	/** Leaving the splash early drops the pending jump, so no screen opens after it. */
	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MAKE_DIR: {
				// 设置默认文件夹
				setUpDir();
				mStartTime = System.currentTimeMillis();
				// The default exit: unless this message is replaced within 2000 ms, the news entry
				// screen opens.
				mHandler.sendEmptyMessageDelayed(TO_NEWS_MAIN, SPLASH_INTERVAL);
			}
				break;
			case GET_LIST_IMAGE: {
				// Only the first ad's image is loaded, wrapped in a one-item list.
				List<Advertise> tempList = new ArrayList<Advertise>();
				tempList.add(listData.get(0));
				ImageLoader il = new ImageLoader();
				il.startGettingAdertiseImages(tempList, mHandler);
			}
				break;
			case REFRESH_LIST_FOR_IMAGE: {

				if (listData.get(0).getPicUrl() != null) {

					Bitmap bitmap = ImageManager.getBitmap(listData.get(0)
							.getPicUrl());
					if (bitmap != null) {
						// 检测什么时候跳转
						// 如果bitmap不为空，则查询mHandler里是否包含了新闻类型的讯息
						if (mHandler.hasMessages(TO_NEWS_MAIN)) {

							// 需要移除TO_NEWS_MAIN这个讯息
							mHandler.removeMessages(TO_NEWS_MAIN);

							// Example: image cached 1500 ms after the timer started gives 2000 -
							// 1500 = 500 ms, so the ad opens at the moment the news screen would
							// have. The upper clamp holds the delay at 2000 if the clock reads
							// earlier than mStartTime.
							long timeRemain = SPLASH_INTERVAL
									- (System.currentTimeMillis() - mStartTime);

							// 将timeRemain的时间修改，等时间到的时候
							// 就立刻跳转到广告页面,但是，如果timeRemain为负数，
							// 需要手动置成0
							timeRemain = timeRemain < 0 ? 0 : timeRemain;
							// 更改timeRemain时间
							timeRemain = timeRemain > SPLASH_INTERVAL ? SPLASH_INTERVAL
									: timeRemain;
							// 设置发送TO_ADVERTISE讯息的时间
							mHandler.sendEmptyMessageDelayed(TO_ADVERTISE, timeRemain);
						}
					}
				}
			}
				break;
			case TO_ADVERTISE: {
				Config.setAdertise(listData.get(0));
				Intent intent = new Intent(SplashActivity.this,
						AdvertiseActivity.class);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
			}
				break;
			case TO_NEWS_MAIN: {
				Intent intent = new Intent(SplashActivity.this,
						BeforeMainActivity.class);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
			}
				break;
			case GET_LIST_DATA:
				break;
			}
		}
	};

	/** 初始化文件夹 **/
	private void setUpDir() {
		// 创建文件夹
		makeCacheFile(Constants.LOCAL_CACHE_URL);
		makeCacheFile(Constants.LOCAL_CACHE_URL + Constants.LOCAL_CACHE_URL_IMAGE);
	}

	/**
	 * mkdir creates only the last path element, so setUpDir must create the base cache folder
	 * before its image subfolder; a failed mkdir is ignored.
	 */
	private void makeCacheFile(String str) {
		File file = new File(str);
		if (!file.exists()) {
			file.mkdir();
		} else {
			if (!file.isDirectory()) {
				file.mkdir();
			}
		}
	}

	/** 获取当前应用程序的版本号 */
	public String getVersion() {
		// Returned unchanged when the package lookup throws.
		String version = "1.1";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 清除SD卡上的缓存目录
	 * 
	 * @return 如果全部清除成功则返回true，否则返回false
	 */
	private boolean clearSdcardDir() {
		File sdcardDir = new File(Constants.LOCAL_CACHE_URL);
		return deleteFile(sdcardDir);
	}

	/**
	 * 递归删除该路径下所包含的所有文件和文件夹
	 * 
	 * @return 全部删除成功则返回true，若有一个没删除成功则返回false
	 */
	public boolean deleteFile(File file) {
		// Depth-first walk: each file is deleted and each directory's children are handled
		// recursively. A missing path gives true. One failed delete makes the result false, but
		// the walk still visits the remaining siblings.
		boolean allDelete = true;
		if (file.exists()) {
			if (file.isFile()) {
				if (!file.delete()) {
					allDelete = false;
				}
			} else if (file.isDirectory()) {
				java.io.File[] files = file.listFiles();
				allDelete = true;
				for (int i = 0; i < files.length; i++) {
					if (!deleteFile(files[i])) {
						allDelete = false;
					}
				}
			}
		}
		return allDelete;
	}

	private DataUtil.AdvertiseListener mAdvertiseListener = new DataUtil.AdvertiseListener() {

		@Override
		public void onGetAdvertise(ArrayList<Advertise> data) {
			// The image step is queued only when at least one ad exists; otherwise the pending
			// news jump runs untouched.
			listData.addAll(data);
			if (listData.size() > 0) {
				mHandler.sendEmptyMessage(GET_LIST_IMAGE);
			}
		}
	};

	/**
	 * 联网获取广告列表
	 */
	private void getAdvertise() {
		DataUtil du = new DataUtil();
		du.getAdvertiseList(mAdvertiseListener);
	}
}
