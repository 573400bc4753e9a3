/*
 * Fetches images for lists of feed items on background pools, keeps decoded bitmaps in the memory
 * cache of ImageManager and as JPEG files in a local cache directory, and tells a caller's Handler
 * when each task ends. Each start method builds a new fixed pool, stores the handler in the shared
 * field, queues one task per URL and shuts the pool down, so the queued tasks still run but no new
 * ones are accepted. Each task looks in memory, then on disk, and downloads only when both miss,
 * then sends REFRESH_LIST_FOR_IMAGE. A separate path, startDownloadImage, saves one image into a
 * download directory and reports an existing file, success or failure with ImageSave message
 * codes. Cache keys and file names are the last path segment of the URL, after encodeUrl has
 * percent-encoded runs of CJK characters and the result is decoded back.
 */
package com.lormelin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lormelin.model.Advertise;
import com.lormelin.model.MonthlyContentItem;
import com.lormelin.model.MonthlyItem;
import com.lormelin.model.NewsItem;
import com.lormelin.model.Status;
import com.lormelin.model.WeeklyContentItem;
import com.lormelin.model.WeeklyItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImageLoader
{
	/**
	 * Replaced on every start call; the pool it held before has already been shut down, so its
	 * queued tasks keep running to the end.
	 */
	private ExecutorService threadPool;
	/**
	 * Tasks read this field when they finish, not when they are queued, so a later start call
	 * sends the messages of earlier tasks that are still running to the new handler.
	 */
	private Handler handler;
	/**
	 * Sent after every list image task, whether the image was found, downloaded or failed; the
	 * message carries no data.
	 */
	private static final int REFRESH_LIST_FOR_IMAGE = 1;

	public void startGettingImages(ArrayList<NewsItem> data, Handler handler)
	{
		// Five worker threads share the queue; a list with more items waits its turn in the queue.
		threadPool = Executors.newFixedThreadPool(5);
		this.handler = handler;
		for (int i = 0; i < data.size(); i++)
		{
			NewsItem newsItem = data.get(i);

			// One task per item, even when two items share a URL; if both run at once, both can
			// miss the caches and download the same image.
			threadPool.execute(new ImageGetter(newsItem.getPicUrl()));
		}
		threadPool.shutdown();
	}
	
	/**
	 * Same flow as startGettingImages, for weekly items.
	 */
	public void  startGettingWeeklyImages(ArrayList<WeeklyItem>data,Handler handler){
		threadPool = Executors.newFixedThreadPool(5);
		this.handler = handler;
		for (int i = 0; i < data.size(); i++)
		{
			WeeklyItem weeklyItem = data.get(i);

			threadPool.execute(new ImageGetter(weeklyItem.getPicUrl()));
		}
		threadPool.shutdown();
	}
	
	/**
	 * Same flow as startGettingImages, for monthly items.
	 */
	public void  startGettingMonthlyImages(ArrayList<MonthlyItem>data,Handler handler){
		threadPool = Executors.newFixedThreadPool(5);
		this.handler = handler;
		for (int i = 0; i < data.size(); i++)
		{
			MonthlyItem monthlyItem = data.get(i);

			threadPool.execute(new ImageGetter(monthlyItem.getPicUrl()));
		}
		threadPool.shutdown();
	}
	
	/**
	 * Same flow as startGettingImages, for weekly content items.
	 */
	public void  startGettingWeeklyContentImages(ArrayList<WeeklyContentItem>data,Handler handler){
		threadPool = Executors.newFixedThreadPool(5);
		this.handler = handler;
		for (int i = 0; i < data.size(); i++)
		{
			WeeklyContentItem weeklyContentItem = data.get(i);

			threadPool.execute(new ImageGetter(weeklyContentItem.getPicUrl()));
		}
		threadPool.shutdown();
	}
	
	/**
	 * Same flow as startGettingImages, for monthly content items.
	 */
	public void  startGettingMonthlyContentImages(ArrayList<MonthlyContentItem>data,Handler handler){
		threadPool = Executors.newFixedThreadPool(5);
		this.handler = handler;
		for (int i = 0; i < data.size(); i++)
		{
			MonthlyContentItem monthlyContentItem = data.get(i);

			threadPool.execute(new ImageGetter(monthlyContentItem.getPicUrl()));
		}
		threadPool.shutdown();
	}
	
	/**
	 * Uses AdvertiseImageGetter, whose download takes the URL as given through HttpClient instead
	 * of adding the fixed host.
	 */
	public void  startGettingAdertiseImages(List<Advertise>data,Handler handler){
		threadPool = Executors.newFixedThreadPool(5);
		this.handler = handler;
		for (int i = 0; i < data.size(); i++)
		{
			Advertise advertise = data.get(i);

			threadPool.execute(new AdvertiseImageGetter(advertise.getPicUrl()));
		}
		threadPool.shutdown();
	}
	
	public void  startGettingStatusImages(ArrayList<Status>data,Handler handler){
		threadPool = Executors.newFixedThreadPool(5);
		this.handler = handler;
		//first cache user pic url
		if(data!=null&&data.size()>0){
			// Only the first status's large avatar is queued, and it goes in ahead of every
			// thumbnail.
			Status status = data.get(0);
			threadPool.execute(new StatusImageGetter(status.getUser().getAvatar_large()));
		}
		
		for (int i = 0; i < data.size(); i++)
		{
			Status status = data.get(i);
			
			
			// A status without a thumbnail queues nothing; one with both its own and a retweeted
			// thumbnail queues two tasks.
			if (!TextUtils.isEmpty(status.getThumbnail_pic())){
				threadPool.execute(new StatusImageGetter(status.getThumbnail_pic()));
			}
			
			if ( status.getRetweeted_status()!=null&& !TextUtils.isEmpty(status.getRetweeted_status().getThumbnail_pic())){
				threadPool.execute(new StatusImageGetter(status.getRetweeted_status().getThumbnail_pic()));
			}
		}
		threadPool.shutdown();
	}

	/**
	 * Task for list images whose URLs are paths relative to the host used by getNetworkBitmap.
	 */
	private class ImageGetter implements Runnable
	{
		private String url;

		public ImageGetter(String url)
		{
			this.url = url;
		}

		@Override
		public void run()
		{
			handleSingleImage(url);
			handler.sendEmptyMessage(REFRESH_LIST_FOR_IMAGE);
		}
	}
	
	/**
	 * Task for advertise images, which are fetched with HttpClient from absolute URLs.
	 */
	private class AdvertiseImageGetter implements Runnable
	{
		private String url;

		public AdvertiseImageGetter(String url)
		{
			this.url = url;
		}

		@Override
		public void run()
		{
			handleAdvertiseSingleImage(url);
			handler.sendEmptyMessage(REFRESH_LIST_FOR_IMAGE);
		}
	}
	
	/**
	 * Task for status images, which are fetched with HttpURLConnection from absolute URLs.
	 */
	private class StatusImageGetter implements Runnable{
		private String url;

		public StatusImageGetter(String url)
		{
			this.url = url;
		}

		@Override
		public void run()
		{
			handleStatusSingleImage(url);
			handler.sendEmptyMessage(REFRESH_LIST_FOR_IMAGE);
		}
	}

	/**
	 * The download uses the encoded form while the key uses the decoded one. For example,
	 * a/b/c.jpg has no CJK text, so it stays as it is, and the key is /c.jpg.
	 */
	private void handleSingleImage(String url)
	{
		String encodeUrl = encodeUrl(url);
		String name = getNameFromUrl(URLDecoder.decode(encodeUrl));

		if (ImageManager.getBitmap(name) == null) // not found in memory
		{
			// checkLocalBitamap also puts a decoded file into memory, so a disk hit makes later
			// tasks hit memory.
			if (!checkLocalBitamap(name)) // not found in local
			{
				//download it
				getNetworkBitmap(encodeUrl);
			}
		}
	}
	
	private void handleAdvertiseSingleImage(String url)
	{
		String encodeUrl = encodeUrl(url);
		String name = getNameFromUrl(URLDecoder.decode(encodeUrl));

		if (ImageManager.getBitmap(name) == null) // not found in memory
		{
			if (!checkLocalBitamap(name)) // not found in local
			{
				//download it
				getAdvertiseNetworkBitmap(encodeUrl);
			}
		}
	}
	
	/**
	 * Reads the whole body into memory before decoding. A body that does not decode gives a null
	 * bitmap, putBitmap then throws at the LruCache put, and the last catch prints it, so nothing
	 * is cached or saved.
	 */
	private void getAdvertiseNetworkBitmap(String strUrl){
		try{
			HttpGet httpRequest=new HttpGet(strUrl);
            HttpClient httpclient=new DefaultHttpClient();
            HttpResponse httpResponse=httpclient.execute(httpRequest);
            
            // the status code is not checked here
            httpResponse.getStatusLine().getStatusCode();
            byte[] data=EntityUtils.toByteArray(httpResponse.getEntity());
            if(data!=null){
            	int length=data.length;
            	Bitmap bitmap=BitmapFactory.decodeByteArray(data, 0, length);
            	ImageManager.putBitmap(getNameFromUrl(URLDecoder.decode(strUrl)), bitmap); // put the bitamp in cache
            	
                saveBitmaoAsJPG(bitmap, getNameFromUrl(URLDecoder.decode(strUrl))); // save DownLoadBitmap locally
            }
            httpclient.getConnectionManager().shutdown();
		}catch(MalformedURLException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Public entry that runs the status lookup on the calling thread instead of a pool.
	 */
	public void  handleStatusSingleImage(String url){
		String encodeUrl = encodeUrl(url);
		String name = getNameFromUrl(URLDecoder.decode(encodeUrl));
		
		if (ImageManager.getBitmap(name) == null) // not found in memory
		{
			if (!checkLocalBitamap(name)) // not found in local
			{
				//download it
				getStatusNetworkBitmap(encodeUrl);
			}
		}
	}
	
	/**
	 * The encoded URL is opened directly; any exception other than the two named ones, such as the
	 * one from a null bitmap in putBitmap, returns without printing.
	 */
	private void getStatusNetworkBitmap(String strUrl){
		try 
		{
			URL url = new URL(strUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			InputStream is = con.getInputStream();
			
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			
			ImageManager.putBitmap(getNameFromUrl(URLDecoder.decode(strUrl)), bitmap); // put the bitamp in cache
			saveStatusBitmaoAsJPG(bitmap, getNameFromUrl(URLDecoder.decode(strUrl))); // save Bitmap locally
			is.close();
		}
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch(Exception e){
			return;
		}
		
	}

	/**
	 * Writes a JPEG at quality 90, creating the file if it is absent and overwriting it otherwise;
	 * createNewFile fails with an IOException when the directory is missing, and that exception is
	 * printed.
	 */
	private void saveStatusBitmaoAsJPG(Bitmap bitmap, String name){
		try 
		{
			File file = new File(Constants.LOCAL_CACHE_URL+Constants.LOCAL_CACHE_URL_IMAGE+"/"+name);
			if (!file.exists()) // file does not exist
			{
				file.createNewFile(); // create the file
			}
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * strUrl is a path appended to a fixed host; the cache key comes from strUrl alone, so it
	 * matches the key handleSingleImage looked up.
	 */
	private void getNetworkBitmap(String strUrl) // get Bitmap from Internet
	{
		try 
		{
			URL url = new URL("http://www.image-host.example/" + strUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			InputStream is = con.getInputStream();
			
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			
			ImageManager.putBitmap(getNameFromUrl(URLDecoder.decode(strUrl)), bitmap); // put the bitamp in cache
			saveBitmaoAsJPG(bitmap, getNameFromUrl(URLDecoder.decode(strUrl))); // save Bitmap locally
			is.close();
		}
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch(Exception e){
			return;
		}
		
	}

	/**
	 * Returns true whenever the file exists and reads without an I/O error, even if it does not
	 * decode; then nothing enters memory and no download follows.
	 */
	private boolean checkLocalBitamap(String name)
    {		
       File file = new File(Constants.LOCAL_CACHE_URL+Constants.LOCAL_CACHE_URL_IMAGE+"/"+name);
       if(file.exists())
    {
           try
          {
               FileInputStream fis=new FileInputStream(file);
               final Bitmap bitmap = BitmapFactory.decodeStream(fis);
               if (bitmap != null) {
                   ImageManager.putBitmap(name, bitmap);
               }
               fis.close();
       }
          catch (FileNotFoundException e)
          {
			   e.printStackTrace();
			   return false;
	    }
 catch (IOException e)
{
	   e.printStackTrace();
	   return false;
}
       
           return true;
}      
  else
{
          return false;
   }
}

	private Bitmap resizeBitmap(Bitmap srcBitmap)
	{
		int width = 480;
		int height = 360;
		Bitmap destBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(destBitmap);
	    Paint photoPaint = new Paint();
	    photoPaint.setDither(true);
	    photoPaint.setFilterBitmap(true);
	    
	    // clip bitmap
	    Rect src;
	    
	    int srcWidth = srcBitmap.getWidth();
	    int srcHeight = srcBitmap.getHeight();
	    
	    if (srcWidth > srcHeight) // width > height
	    {
	    	src = new Rect((srcWidth - srcHeight )/2, 0, srcWidth - (srcWidth - srcHeight)/2, srcBitmap.getHeight());
	    }
	    else if (srcWidth < srcHeight) // width < height
	    {
	    	src = new Rect(0, (srcHeight - srcWidth)/2, srcWidth, srcHeight - (srcHeight - srcWidth)/2);
	    }
	    else // width == height
	    {
	    	src = new Rect(0, 0, srcWidth, srcHeight);
	    }
	    
	    Rect dest = new Rect(0, 0, width, height);
	    
	    canvas.drawBitmap(srcBitmap, src, dest, photoPaint); // draw the source bitmap in the dest Rect
	    
		return destBitmap;
	}
	
	/**
	 * Same write as saveStatusBitmaoAsJPG, into the same image cache directory.
	 */
	private void saveBitmaoAsJPG(Bitmap bitmap, String name)
	{
		try 
		{
			File file = new File(Constants.LOCAL_CACHE_URL+Constants.LOCAL_CACHE_URL_IMAGE+"/"+name);
			if (!file.exists()) // file does not exist
			{
				file.createNewFile(); // create the file
			}
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text from the last slash on, slash included; a/b/c.jpg gives /c.jpg. With no
	 * slash, or a single slash at index 0, the input comes back unchanged, so applying it twice
	 * gives the same key.
	 */
	public static String getNameFromUrl(String url)
	{
		int i = url.lastIndexOf("/");
		if (i > 0)
		{
			url = url.substring(i);
		}

		return url;
	}

	// URL-encodes the runs of Chinese characters and keeps the rest as it is
	public static String encodeUrl(String url) {
		// Splits the URL into alternating runs of CJK and other characters, for example ab中cd into
		// [ab, 中, cd]; isChineseFirst then tells which positions hold CJK runs to encode.
		List<String> list = new ArrayList<String>();
		int startEnglish = 0;
		int startChinese = 0;
		boolean isChineseFirst = false;
		for (int i = 0; i < url.length(); i++) {
			// Starts a new CJK run when the character before it is not CJK; the finished non-CJK
			// run before it is stored first.
			if (checkChinese(url.charAt(i))) {
				if (i == 0) {
					isChineseFirst = true;
				}
				if (i != 0&&!checkChinese(url.charAt(i - 1))) {
					list.add(url.substring(startEnglish, i));
					startChinese = i;
				}
				// Ends the CJK run at the string's end or before a non-CJK character; the next
				// non-CJK run starts right after it.
				if (i == url.length() - 1||!checkChinese(url.charAt(i + 1))) {
					list.add(url.substring(startChinese, i + 1));
					startEnglish = i + 1;
				}
			} else if (i == url.length() - 1 && startEnglish != 0) {
				list.add(url.substring(startEnglish, url.length()));
			}
		}

		String result = "";
		int count = list.size();
		if (count >= 1) {
			// With CJK first, even indices are CJK: [中, a] has an even count and gives
			// encode(中)+a, while an odd count ends on a CJK run that is encoded alone.
			if (isChineseFirst) {
				if (count % 2 == 0) {
					for (int i = 0; i < count; i = i + 2) {

						result = result + URLEncoder.encode(list.get(i))
								+ list.get(i + 1);
					}
				} else {
					int i;
					for (i = 0; i < count - 1; i = i + 2) {
						result = result + URLEncoder.encode(list.get(i))
								+ list.get(i + 1);
					}
					result = result + URLEncoder.encode(list.get(i));
				}

				return result;
			} else {
				// With other text first, odd indices are CJK: ab中cd has count 3, so it gives ab +
				// encode(中) + cd, and the last run is kept as it is.
				if (count % 2 != 0) {
					int i;
					for (i = 0; i < count - 1; i = i + 2) {
						result = result + list.get(i) + URLEncoder.encode(list.get(i+ 1));
					}
					result = result + list.get(i);
				} else {
					for (int i = 0; i < count; i = i + 2) {
						result = result + list.get(i) + URLEncoder.encode(list.get(i+ 1));
					}
				}

				return result;
			}

		}
		// Reached when no CJK character was found, including for an empty string.
		return url;
	}


	public static boolean checkChinese(char word) {
		// U+4E00 to U+9FBB lies within the CJK Unified Ideographs block; CJK punctuation and
		// full-width characters fall outside it and are not encoded.
		if ((word >= '\u4E00') && (word <= '\u9FBB')) {
			return true;
		}

		return false;
	}
	
	/**
	 * Copies the stream in 1 KB chunks until read returns -1, then closes both streams; read
	 * errors go to the caller.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception{    
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();    
        byte[] buffer = new byte[1024];    
        int len = -1;    
        while( (len=inStream.read(buffer)) != -1){    
            outStream.write(buffer, 0, len);    
        }    
        outStream.close();    
        inStream.close();    
        return outStream.toByteArray();    
    }  


	// picture download
	public void startDownloadImage(String url,Handler handler){
	  // A single thread serves this one download.
	  threadPool= Executors.newFixedThreadPool(1);
	  this.handler =handler;
	  threadPool.execute(new ImageDownload(url));
	  threadPool.shutdown();
	}
	/**
	 * Sends no refresh message; downloadSingleImage and the methods it calls report the outcome.
	 */
	private class ImageDownload implements Runnable{
		private String  url;
		
		public ImageDownload(String url){
			this.url=url;
		}
		
		@Override
		public void run() {
			downloadSingleImage(url);
		}
	}
	/**
	 * The file name comes from ExtractName; for example .../get?id=1&key=abc gives
	 * /get?id=1&key=abc and then abc.jpg.
	 */
	private void downloadSingleImage(String url)
	{
		String encodeUrl = encodeUrl(url);
		String name =getNameFromUrl(URLDecoder.decode(encodeUrl));
		
		if(name !=null){
		name = ExtractName(name);
		}
		
		File  file = new File(Constants.LOCAL_CACHE_URL+Constants.LOCAL_DOWNLOAD_URL_IMAGE+"/"+name);
		// checkFileExist also creates the download directory, so the save that follows can create
		// its file.
		if(checkFileExist(file)){//the file already exists, notify the handler
			handler.sendEmptyMessage(ImageSave.SAVE_IMAGE_EXIST);
		}else{
		downloadNetworkBitmap(encodeUrl);
		}
	}
	public boolean checkFileExist(File toFile){
		if(!toFile.getParentFile().exists()){
			toFile.getParentFile().mkdirs();
		}

		return toFile.exists();
	}
	
	/**
	 * Unlike the list downloads, a status other than 200 reports SAVE_IMAGE_FAIL and nothing goes
	 * into the memory cache. A body that does not decode makes compress throw a
	 * NullPointerException in saveDownloadBitmaoAsJPG, which passes up to the last catch here.
	 */
	private void downloadNetworkBitmap(String strUrl) // get Bitmap from Internet
	{
		try 
		{
		HttpGet httpRequest=new HttpGet(strUrl);
        HttpClient httpclient=new DefaultHttpClient();
        HttpResponse httpResponse=httpclient.execute(httpRequest);
        if(httpResponse.getStatusLine().getStatusCode()==200){
                byte[] data=EntityUtils.toByteArray(httpResponse.getEntity());
                if(data!=null){
                        int length=data.length;
                        Bitmap bitmap=BitmapFactory.decodeByteArray(data, 0, length);
                        // saveDownloadBitmaoAsJPG applies ExtractName to this name, so it names
                        // the same file that downloadSingleImage checked.
                        saveDownloadBitmaoAsJPG(bitmap, getNameFromUrl(URLDecoder.decode(strUrl))); // save Bitmap locally
                }
        } else {
                handler.sendEmptyMessage(ImageSave.SAVE_IMAGE_FAIL);
        }
        httpclient.getConnectionManager().shutdown();
		}catch(MalformedURLException e){
			e.printStackTrace();
			handler.sendEmptyMessage(ImageSave.SAVE_IMAGE_FAIL);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(ImageSave.SAVE_IMAGE_FAIL);
		}catch(Exception e){
			e.printStackTrace();
			handler.sendEmptyMessage(ImageSave.SAVE_IMAGE_FAIL);
		}
	}

	private void saveDownloadBitmaoAsJPG(Bitmap bitmap, String name)
	{
		if(name !=null){
		name = ExtractName(name);
		}
		try 
		{
			File file = new File(Constants.LOCAL_CACHE_URL+Constants.LOCAL_DOWNLOAD_URL_IMAGE+"/"+name);
			if (!file.exists()) // file does not exist
			{
				file.createNewFile(); // create the file
			}
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			// The message's obj is the download directory, not the full path of the file.
			Message message = handler.obtainMessage(ImageSave.SAVE_IMAGE_SUCCESS, Constants.LOCAL_CACHE_URL+Constants.LOCAL_DOWNLOAD_URL_IMAGE);
			handler.sendMessage(message);
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			handler.sendEmptyMessage(ImageSave.SAVE_IMAGE_FAIL);
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			handler.sendEmptyMessage(ImageSave.SAVE_IMAGE_FAIL);
		}
	}
	
	// turns a "key=<value>" parameter into "<value>.jpg", otherwise returns the name unchanged
	private String ExtractName(String name){
		// Returns at the first &-separated part that starts with key= and is longer than four
		// characters; substring(4) drops exactly the four characters of key=. A bare key= part
		// does not match, and a name without & forms a single part.
		final String keyStr  ="key="; 
		String cutStr ="&";
		String endStr =".jpg";
		String url = name;
		String[] strings = url.split(cutStr);
		if (strings != null) {
			if (strings.length > 0) {
				for (int n = 0; n < strings.length; n++) {
					if ((strings[n] != null) && (strings[n].startsWith(keyStr))&&strings[n].length()>4) {
						name = strings[n].substring(4);
						name=name+endStr;
						return name;
					}
				}
				return name;
			}
			return name;
		} else {
			return name;
		}
	}
	
	/** 
     * Keeps skipping until n bytes are skipped or the wrapped stream skips nothing.
     */  
	public class PatchInputStream extends FilterInputStream {
		 protected PatchInputStream(InputStream in) {
	        super(in);
	    }
		
		@Override
		public long skip(long n) throws IOException {
			// Loops because the wrapped skip may move fewer bytes than asked: asking for 100 when
			// it skips 60 and then 40 returns 100. A zero result stops the loop, so the result can
			// be less than n, and a negative n returns 0.
			long m=0L;
			while(m<n) {
				long _m=in.skip(n-m);
				if(_m==0L) break;
				m+=_m;
		  }
			return m;
		}
	}
}
