/*
 * Holds app-wide static state: a cached Weibo OAuth2 token, the current Status and Advertise, and
 * layout sizes scaled from a 480-pixel-wide baseline. getAccessToken and isNeedAuthorize load the
 * token from AccessTokenKeeper while the cache is empty, setAccessToken persists a new one, and
 * unAuthorize clears both copies. Each size getter returns its default until its setter is called
 * with positive dimensions. The read mode and first-launch flag live in the same SharedPreferences
 * file as the update keys from Constants.
 */
package com.lormelin.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lormelin.AuthorizeActivity;
import com.lormelin.R;
import com.lormelin.model.Advertise;
import com.lormelin.model.Status;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.keep.AccessTokenKeeper;

public class Config {

	private static Status status;
	/**
	 * In-memory copy of the stored token; null means storage has not been read yet or unAuthorize
	 * ran.
	 */
	private static Oauth2AccessToken accessToken;
	/**
	 * Extra key under which authorize passes the Intent that AuthorizeActivity receives.
	 */
	public static final String REDIRECT_INTENT = "intent";
	/**
	 * Defaults match a 480x800 screen and stay in place until the setters below change them.
	 */
	private static int screenWidth = 480;
	private static int screenHeight = 800;
	private static int scaleHeight = 360;
	private static int newsScaleHeight = 212;
	private static int weekScaleWidth = 185;
	private static int monthScaleWidth = 260;
	private static int monthContentScaleWidth = 260;
	private static int weekScaleHeight = 163;
	private static int monthScaleHeight = 260;
	private static int monthContentScaleHeight = 260;
	
	private static Advertise advertise;
	
	public static Status getStatus() {
		return status;
	}

	public static void setStatus(Status status) {
		Config.status = status;
	}

	public static Oauth2AccessToken getAccessToken(Context context) {
		if (accessToken == null) {
			// Storage is read only while the cache is null, so later calls reuse the same token
			// object.
			accessToken = AccessTokenKeeper.readAccessToken(context);
		}
		return accessToken;
	}

	public static void setAccessToken(Context context, Oauth2AccessToken accessToken) {
		Config.accessToken = accessToken;
		// The stored token is cleared before the new one is written, so storage and the cache hold
		// the same token.
		AccessTokenKeeper.clear(context);
		AccessTokenKeeper.keepAccessToken(context, Config.accessToken);
	}

	public static int getWeekScaleWidth() {
		return weekScaleWidth;
	}

	/**
	 * Only the width affects the result, and the height only has to be positive. Integer division
	 * truncates: a width of 720 gives 185*720/480 = 277.
	 */
	public static void setWeekScaleWidth(int weekScaleWidth, int weekScaleHeight) {
		if (weekScaleWidth > 0 && weekScaleHeight > 0) {
			Config.weekScaleWidth = (185 * weekScaleWidth) / 480;
		}
	}
	
	public static int getMonthScaleWidth() {
		return monthScaleWidth;
	}

	public static void setMonthScaleWidth(int monthScaleWidth, int monthScaleHeight) {
		if (monthScaleWidth > 0 && monthScaleHeight > 0) {
			Config.monthScaleWidth = (185 * monthScaleWidth) / 480;
		}
	}

	public static int getMonthContentScaleWidth() {
		return monthContentScaleWidth;
	}

	public static void setMonthContentScaleWidth(int monthContentScaleWidth, int monthContentScaleHeight) {
		if (monthContentScaleWidth > 0 && monthContentScaleHeight > 0) {
			Config.monthContentScaleWidth = (175 * monthContentScaleWidth) / 480;
		}
	}
	
	public static int getWeekScaleHeight() {
		return weekScaleHeight;
	}

	public static void setWeekScaleHeight(int weekScaleWidth, int weekScaleHeight) {
		if (weekScaleWidth > 0 && weekScaleHeight > 0) {
			Config.weekScaleHeight = (163 * weekScaleWidth) / 480;
		}
	}

	public static int getMonthScaleHeight() {
		return monthScaleHeight;
	}

	public static void setMonthScaleHeight(int monthScaleWidth, int monthScaleHeight) {
		if (monthScaleWidth > 0 && monthScaleHeight > 0) {
			// For a width of 720 this gives 253*720/480 = 379.5, which truncates to 379.
			Config.monthScaleHeight = (253 * monthScaleWidth) / 480;
		}
	}

	public static int getMonthContentScaleHeight() {
		return monthContentScaleHeight;
	}

	public static void setMonthContentScaleHeight(int monthContentScaleWidth, int monthContentScaleHeight) {
		if (monthContentScaleWidth > 0 && monthContentScaleHeight > 0) {
			// For a width of 1080 this gives 115*1080/480 = 258.75, which truncates to 258.
			Config.monthContentScaleHeight = (115 * monthContentScaleWidth) / 480;
		}
	}
	
	public static int getNewsScaleHeight() {
		return newsScaleHeight;
	}

	public static void setNewsScaleHeight(int newsScaleWidth, int newsScaleHeight) {
		if (newsScaleWidth > 0 && newsScaleHeight > 0) {
			Config.newsScaleHeight = (212 * newsScaleWidth) / 480;
		}
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static void setScreenHeight(int screenHeight) {
		Config.screenHeight = screenHeight;
	}

	public static int getScaleHeight() {
		return scaleHeight;
	}

	public static void setScaleHeight(int scaleWidth, int scaleHeight) {
		if (scaleWidth > 0 && scaleHeight > 0) {
			// A width of 720 gives 360*720/480 = 540, and a width of 480 keeps the default of 360.
			Config.scaleHeight = (360 * scaleWidth) / 480;
		}
	}
	
	public static int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * No check is made here, so zero or negative values are stored as given.
	 */
	public static void setScreenWidth(int screenWidth) {
		Config.screenWidth = screenWidth;
	}

	public static void authorize(Context context, Intent intent) {
		Intent i = new Intent(context, AuthorizeActivity.class);
		// AuthorizeActivity gets the caller's intent through the REDIRECT_INTENT extra.
		i.putExtra(REDIRECT_INTENT, intent);
		context.startActivity(i);
	}
	
	public static boolean isNeedAuthorize(Context context) {
		if (accessToken == null) {
			accessToken = AccessTokenKeeper.readAccessToken(context);
		}
		// Authorization is needed when no token exists or isSessionValid rejects the cached one.
		return accessToken == null || !accessToken.isSessionValid();
	}
	
	public static String getWeiboBindText(Context context) {
		// Returns the bind label while authorization is needed and the unbind label otherwise.
		return isNeedAuthorize(context) ? context.getResources().getString(R.string.title_weibo_bind) : context.getResources().getString(R.string.title_weibo_unbind);
	}
	
	public static void unAuthorize(Context context) {
		AccessTokenKeeper.clear(context);
		// With the cache null, the next token check reads storage again, and storage is now
		// cleared.
		accessToken = null;
	}
	
	/**
	 * 设置阅读模式
	 */
	public static void setReadMode(Context context,int readMode) {
		// This is the same preferences file as the update flags. commit writes synchronously
		// before the method returns.
		SharedPreferences settings = context.getSharedPreferences(Constants.UPDATE_TITLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(Constants.READ_MODE,readMode);
		editor.commit();
	}
	
	/**
	 * 获取阅读模式
	 */
	public static int getReadMode(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Constants.UPDATE_TITLE, Context.MODE_PRIVATE);
		// Returns DAY_MODE when no mode has been saved yet.
		return settings.getInt(Constants.READ_MODE, Constants.DAY_MODE);
	}
	
	public static boolean isFirstShow(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Constants.UPDATE_TITLE, Context.MODE_PRIVATE);
		// Stays true until setFirstShow runs, and nothing in this class sets it back.
		return settings.getBoolean(Constants.FIRST_SHOW, true);
	}
	
	public static void setFirstShow(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Constants.UPDATE_TITLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(Constants.FIRST_SHOW, false);
		editor.commit();
	}
	
	public static void setAdertise(Advertise advertise) {
		// Kept only in memory, so it is gone once the process ends.
		Config.advertise = advertise;
	}
	
	public static Advertise getAdertise() {
		return advertise;
	}
}
