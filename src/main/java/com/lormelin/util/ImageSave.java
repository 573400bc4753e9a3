/*
 * Fetches list images in the background, keeps them cropped to 128x128 in ImageManager and in a
 * local image folder, and on request copies a cached image into a download folder. A start method
 * queues one ImageGetter per item on a five-thread pool. Each task looks its image up in memory,
 * then on disk, then over HTTP, and afterwards posts a refresh message to the shared handler
 * field. Network images are cropped, put in memory and written as JPEG, under a name taken from
 * the decoded URL's last path segment. saveImageFile and copyfile report their outcome through the
 * SAVE_IMAGE_* message codes.
 */
package com.lormelin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.lormelin.model.MonthlyContentItem;
import com.lormelin.model.MonthlyItem;
import com.lormelin.model.NewsItem;
import com.lormelin.model.WeeklyContentItem;
import com.lormelin.model.WeeklyItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageSave {

	/**
	 * Message codes copyfile sends to its handler; the success message also carries the download
	 * folder path as its object.
	 */
	public static final int SAVE_IMAGE_FAIL = 1001;
	public static final int SAVE_IMAGE_SUCCESS = 1002;
	public static final int SAVE_IMAGE_EXIST = 1003;
	// 线程池
	private ExecutorService threadPool;
	private Handler handler;
	/**
	 * Each ImageGetter posts this after handling its URL, whether or not an image was found.
	 */
	private static final int REFRESH_LIST_FOR_IMAGE = 1;

	/**
	 * Each start method replaces threadPool with a new 5-thread pool, shut down once its batch is
	 * handed over, and handler with the given one, so later tasks of an earlier batch post to the
	 * newest handler.
	 */
	public void startGettingImages(ArrayList<NewsItem> data, Handler handler) {
		threadPool = Executors.newFixedThreadPool(5);
		this.handler = handler;
		for (int i = 0; i < data.size(); i++) {
			NewsItem newsItem = data.get(i);
			threadPool.execute(new ImageGetter(newsItem.getPicUrl()));
		}
		// shutdown only stops new submissions: queued tasks still run, and the method returns
		// without waiting for them.
		threadPool.shutdown();

	}

	public void startGettingWeeklyImages(ArrayList<WeeklyItem> data,
			Handler handler) {
		threadPool = Executors.newFixedThreadPool(5);
		this.handler = handler;
		for (int i = 0; i < data.size(); i++) {
			WeeklyItem weeklyItem = data.get(i);
			threadPool.execute(new ImageGetter(weeklyItem.getPicUrl()));
		}
		threadPool.shutdown();

	}

	public void startGettingMonthlyImages(ArrayList<MonthlyItem> data,
			Handler handler) {
		threadPool = Executors.newFixedThreadPool(5);
		this.handler = handler;
		for (int i = 0; i < data.size(); i++) {
			MonthlyItem monthlyItem = data.get(i);
			threadPool.execute(new ImageGetter(monthlyItem.getPicUrl()));
		}
		threadPool.shutdown();

	}

	public void startGettingWeeklyContentImages(
			ArrayList<WeeklyContentItem> data, Handler handler) {
		threadPool = Executors.newFixedThreadPool(5);
		this.handler = handler;
		for (int i = 0; i < data.size(); i++) {
			WeeklyContentItem weeklyContentItem = data.get(i);
			threadPool.execute(new ImageGetter(weeklyContentItem.getPicUrl()));
		}
		threadPool.shutdown();
	}

	public void startGettingMonthlyContentImages(
			ArrayList<MonthlyContentItem> data, Handler handler) {
		threadPool = Executors.newFixedThreadPool(5);
		this.handler = handler;
		for (int i = 0; i < data.size(); i++) {
			MonthlyContentItem monthlyContentItem = data.get(i);
			threadPool.execute(new ImageGetter(monthlyContentItem.getPicUrl()));
		}
		threadPool.shutdown();
	}

	/**
	 * 检查单张图片
	 * 
	 * @param url
	 */
	private void handleSingleImage(String url) {
		// The name used for lookup is the decoded one, the name getNetworkBitmap stores under.
		url = encodeUrl(url);
		String name = getNameFromUrl(URLDecoder.decode(url));
		// 先查Manager，没有则从本地缓存或网络获取
		Bitmap bitmap = ImageManager.getBitmap(name);
		// An image already in ImageManager needs no work; a local file hit loads the file into
		// memory, otherwise the network is tried.
		if (bitmap == null) {
			if (!checkLocalBitamap(name)) {
				getNetworkBitmap(url);
			}
		}
	}

	private void getNetworkBitmap(String strUrl) {
		try {
			// strUrl was already passed through encodeUrl and is appended to a fixed host prefix;
			// any failure is only printed, so the image stays uncached.
			URL url = new URL("http://www.newsportal.example/" + strUrl);
			HttpURLConnection con = (HttpURLConnection) url
					.openConnection();
			InputStream is = con.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			// An answer that is no picture is neither cached nor saved.
			if (bitmap != null) {
				Bitmap resizedBitmap = resizeBitmap(bitmap);
				// The cache key comes from the decoded URL, as handleSingleImage looks it up.
				ImageManager.putBitmap(getNameFromUrl(URLDecoder.decode(strUrl)),
						resizedBitmap);
				saveBitmaoAsJPG(resizedBitmap,
						getNameFromUrl(URLDecoder.decode(strUrl)));
			}
			is.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查本地是否有缓存
	 * 
	 * @param namefromurl
	 */
	private boolean checkLocalBitamap(String namefromurl) {
		// Uses the same folder and name scheme as saveBitmaoAsJPG, so files written there are
		// found here.
		File file = new File(Constants.LOCAL_CACHE_URL + Constants.LOCAL_CACHE_URL_IMAGE + "/"
				+ namefromurl);
		if (file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				if (bitmap != null) {
					ImageManager.putBitmap(namefromurl, bitmap);
				}
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returns true once the file exists, even when decoding gives no bitmap, so
			// handleSingleImage then skips the network.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 将图片居中裁剪并缩放为128x128
	 * 
	 * @param bitmap
	 */
	private Bitmap resizeBitmap(Bitmap bitmap) {
		int width = 128;
		int height = 128;
		Bitmap resizeBmp = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resizeBmp);
		Paint photoPaint = new Paint(); // 建立画笔
		photoPaint.setDither(true);
		photoPaint.setFilterBitmap(true);

		Rect src;
		int newWidth = bitmap.getWidth();
		int newHeigth = bitmap.getHeight();
		// Crops the centred square of the longer side. Example: 200x100 gives src 50..150 by
		// 0..100, a 100x100 square scaled to 128x128. With an odd difference, 201x100 gives left
		// 50 and right 151, a 101-wide source.
		if (newWidth > newHeigth) {
			src = new Rect((newWidth - newHeigth) / 2, 0, newWidth
					- (newWidth - newHeigth) / 2, bitmap.getHeight());
		} else if (newWidth < newHeigth) {
			src = new Rect(0, (newHeigth - newWidth) / 2, newWidth, newHeigth
					- (newHeigth - newWidth) / 2);
		} else {
			src = new Rect(0, 0, newWidth, newHeigth);
		}
		Rect dst = new Rect(0, 0, width, height);
		canvas.drawBitmap(bitmap, src, dst, photoPaint);

		return resizeBmp;
	}

	/**
	 * 将位图保存为本地文件
	 * 
	 * @param bitmap
	 * @param namefromurl
	 */
	private void saveBitmaoAsJPG(Bitmap bitmap, String namefromurl) {
		try {
			File f = new File(Constants.LOCAL_CACHE_URL + Constants.LOCAL_CACHE_URL_IMAGE + "/"
					+ namefromurl);
			if (!f.exists()) {
				f.createNewFile();
			}
			FileOutputStream os = new FileOutputStream(f);
			// JPEG at quality 90; FileOutputStream truncates an existing file, so the new image
			// replaces it.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
			os.flush();
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getNameFromUrl(String url) {
		String result;
		// Keeps the slash: "a/b/c.jpg" gives "/c.jpg". With no slash, or a slash only at index 0,
		// the input is returned unchanged.
		int lastBar = url.lastIndexOf("/");
		if (lastBar > 0) {
			result = url.substring(lastBar);
		} else {
			result = url;
		}
		return result;
	}

	/**
	 * Splits the URL into alternating runs of Chinese and other characters and percent-encodes
	 * only the Chinese runs, so slashes and other characters stay as they are. Example "ab中c": the
	 * runs are "ab", "中" and "c", giving "ab" + encode("中") + "c". A URL without Chinese
	 * characters produces no runs and is returned as is.
	 */
	public static String encodeUrl(String url) {
		List<String> list = new ArrayList<String>();
		int i = 0;
		int startEnglish = 0;
		int startChinese = 0;
		boolean isChineseFirst = false;
		for (i = 0; i < url.length(); i++) {
			if (checkChinese(url.charAt(i))) {
				if (i == 0) {
					isChineseFirst = true;// 第一个字符串是否是中文
				}
				if (i != 0) {// 保存英文
					if (!checkChinese(url.charAt(i - 1))) {
						list.add(url.substring(startEnglish, i));
						startChinese = i;
					}
				}
				// 保存中文
				if (i == url.length() - 1 || !checkChinese(url.charAt(i + 1))) {
					// A Chinese run ends at the last character or before a non-Chinese one;
					// startEnglish then points just past it.
					list.add(url.substring(startChinese, i + 1));
					startEnglish = i + 1;
				}
			} else {
				// A trailing non-Chinese run is added only after some Chinese run has moved
				// startEnglish past 0.
				if (i == url.length() - 1 && startEnglish != 0) {
					list.add(url.substring(startEnglish, url.length()));
				}
			}
		}
		int subStrNum = list.size();
		String result = "";
		if (subStrNum >= 1) {
			// Runs alternate, so when the URL starts with Chinese, the Chinese runs sit at even
			// indexes; an odd count means the URL also ends with a Chinese run.
			if (isChineseFirst) {
				if (subStrNum % 2 == 0) {
					for (i = 0; i < subStrNum; i = i + 2) {
						result = result + URLEncoder.encode(list.get(i))
								+ list.get(i + 1);
					}
				} else {
					for (i = 0; i < subStrNum - 1; i = i + 2) {
						result = result + URLEncoder.encode(list.get(i))
								+ list.get(i + 1);
					}
					result = result + URLEncoder.encode(list.get(i));
				}
			} else {
				if (subStrNum % 2 == 0) {
					for (i = 0; i < subStrNum; i = i + 2) {
						result = result + list.get(i)
								+ URLEncoder.encode(list.get(i + 1));
					}
				} else {
					for (i = 0; i < subStrNum - 1; i = i + 2) {
						result = result + list.get(i)
								+ URLEncoder.encode(list.get(i + 1));
					}
					// With an odd count the last run sits at an even index, the non-Chinese position.
					result = result + list.get(i);
				}
			}
		} else {
			result = url;
		}
		return result;
	}

	public static boolean checkChinese(char word) {
		char c = word;
		// Characters from 0x4e00 to 0x9fbb count as Chinese; everything else, including ASCII and
		// punctuation, does not.
		if ((c >= 0x4e00) && (c <= 0x9fbb)) {
			return true;
		}
		return false;
	}

	/**
	 * Copies the cached file for url into the download folder with ".jpg" appended, without
	 * overwriting; a null url sends no message at all.
	 */
	public static void saveImageFile(String url, Handler handler) {// 保存文件到download目录
		if (url != null) {
			String name = getNameFromUrl(URLDecoder.decode(url));// 得到图片名称
			File fromFile = new File(Constants.LOCAL_CACHE_URL + Constants.LOCAL_CACHE_URL_IMAGE
					+ "/" + name);// main保存在image中
			File toFile = new File(Constants.LOCAL_CACHE_URL + Constants.LOCAL_DOWNLOAD_URL_IMAGE
					+ "/" + name + ".jpg");// main保存在download中
			copyfile(fromFile, toFile, false, handler);
		}

	}

	public static void copyfile(File fromFile, File toFile, Boolean rewrite,
			Handler handler) {
		// The order of checks decides the code: an unusable source reports FAIL before an existing
		// target could report EXIST.
		if ((!fromFile.exists()) || (!fromFile.isFile()) || (!fromFile.canRead())) {
			if (handler != null) {
				handler.sendEmptyMessage(SAVE_IMAGE_FAIL);
			}
			return;
		} else {
			// Creates the download folder on first use.
			if (!toFile.getParentFile().exists()) {
				toFile.getParentFile().mkdirs();
			}
			if (toFile.exists()) {
				if (handler != null) {
					handler.sendEmptyMessage(SAVE_IMAGE_EXIST);
				}
				return;
			}

			try {
				FileInputStream fosfrom = new FileInputStream(fromFile);
				FileOutputStream fosto = new FileOutputStream(toFile);
				byte bt[] = new byte[1024];
				int c;
				while ((c = fosfrom.read(bt)) > 0) {
					fosto.write(bt, 0, c);
				}
				fosfrom.close();
				fosto.close();

			} catch (Exception ex) {

				// Any error while opening, reading or writing reports FAIL.
				if (handler != null) {
					handler.sendEmptyMessage(SAVE_IMAGE_FAIL);
				}
				return;
			}

		}
		// 保存成功
		if (handler != null) {
			// The message object carries the download folder path.
			Message message = handler.obtainMessage(SAVE_IMAGE_SUCCESS,
					Constants.LOCAL_CACHE_URL + Constants.LOCAL_DOWNLOAD_URL_IMAGE);
			handler.sendMessage(message);
		}
		return;
	}

	/**
	 * Runs on a pool thread: it loads one image, then posts REFRESH_LIST_FOR_IMAGE through the
	 * handler field as read at that moment.
	 */
	private class ImageGetter implements Runnable {

		private String url;

		public ImageGetter(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			handleSingleImage(url);
			handler.sendEmptyMessage(REFRESH_LIST_FOR_IMAGE);
		}

	}

}
