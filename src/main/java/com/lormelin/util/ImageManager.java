/*
 * Keeps decoded bitmaps in one process-wide LruCache shared by every ImageLoader task; a put never
 * replaces an entry already under that name.
 */
package com.lormelin.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageManager
{
	/**
	 * Default sizeOf counts each entry as one, so at most 128 bitmaps are kept, whatever their
	 * size.
	 */
	private static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(128);
	
	public static Bitmap getBitmap(String url)
	{	
		String name = ImageLoader.getNameFromUrl(url);
		
		return bitmapCache.get(name);
	}
	
	public static void putBitmap(String name, Bitmap bitmap)
	{
		synchronized (bitmapCache)
	    {
			if (bitmapCache.get(name) == null) // not in the cache
			{
				bitmapCache.put(name, bitmap); // add entry
			}
	    }
	}
}
