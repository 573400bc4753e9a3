/*
 * Shared constants: server endpoints built on ROOT_URL, Weibo API endpoints, local cache paths,
 * SharedPreferences file and key names, and the two read-mode values. Config uses UPDATE_TITLE,
 * READ_MODE, DAY_MODE and FIRST_SHOW to read and write the stored settings.
 */
package com.lormelin.util;

import android.os.Environment;

/**
 * Interface fields are implicitly public, static and final. The URLs that reference ROOT_URL are
 * concatenated once, when the interface is initialized.
 */
public interface Constants {

	// 域名URL
	public static final String ROOT_URL = "http://www.sample-magazine.example";
	
	// 周刊获取URL
	public static final String WEEKLY_URL = ROOT_URL + "/api.php?mod=json&bid=26";
	
	// 月刊获取URL
	public static final String MONTHLY_URL= ROOT_URL + "/api.php?mod=json&bid=27";
	
	// 专题头条获取URL
	public static final String MONTHLY_TOPIC_URL= ROOT_URL + "/api.php?mod=topic&tid=";
	
	// 周刊文章内容获取URL
	public static final String WEEKLY_CONTENT_URL = ROOT_URL + "/api.php?mod=weekly&wid=";
	
	// 周刊评论获取URL
	public static final String WEEKLY_CONTENT_EVALUE = ROOT_URL + "/api.php?mod=evalue&type=weekly&eid=";
	
	// 月刊评论获取URL
	public static final String MONTHLY_ARTICLE_EVALUE = ROOT_URL + "/api.php?mod=evalue&type=monthly&eid=";
	
	// 月刊文章内容获取URL
	public static final String MONTHLY_CONTENT_URL = ROOT_URL + "/api.php?mod=monthly&mid=";
		
	// 新闻获取URL
	public static final String NEWS_URL = ROOT_URL + "/api.php?mod=json&bid=24";
	/**
	 * These use the same json endpoint as NEWS_URL and differ only in the bid value for each news
	 * category.
	 */
	public static final String HOTSPOT_NEWS_URL = ROOT_URL + "/api.php?mod=json&bid=30";
	public static final String SPECIAL_TOPIC_NEWS_URL = ROOT_URL + "/api.php?mod=json&bid=32";
	public static final String INTERACTION_NEWS_URL = ROOT_URL + "/api.php?mod=json&bid=33";
	public static final String MOTORCYCLE_TYPE_NEWS_URL = ROOT_URL + "/api.php?mod=json&bid=31";
	
	// 微博获取URL
	public static final String WEIBO_URL = "https://api.weibo.com/2/statuses/user_timeline.json?source=YOUR_WEIBO_APP_KEY&screen_name=sample_publisher";
	
	/**
	 * This string has no query string, unlike WEIBO_URL, which already carries its source and
	 * screen_name parameters.
	 */
	public static final String COMMENT_URL = "https://api.weibo.com/2/comments/show.json";
	
	// 本地缓存
	public static final String LOCAL_CACHE_URL = Environment.getExternalStorageDirectory() + "/imotor";
	
	/**
	 * LOCAL_CACHE_URL is fixed from the external storage directory when the interface first
	 * initializes, and the APK file sits directly inside it. The image and download values below
	 * are relative fragments that start with a slash, not full paths.
	 */
	public static final String LOCAL_CACHE_URL_APK = LOCAL_CACHE_URL + "/imotor.apk";
	// 下载缓存图片目录
	public static final String LOCAL_CACHE_URL_IMAGE = "/image";
	
	// 下载缓存图片目录
	public static final String LOCAL_DOWNLOAD_URL_IMAGE = "/download";
	
	// 升级标题
	public static final String UPDATE_TITLE = "settings";
	
	// 升级标志
	public static final String UPDATE_PREF = "hasUpdate";
	
	// 升级包路径链接名称
	public static final String UPDATE_PATH_PREF = "updatePath";
	
	// 升级URL
	public static final String UPDATE_URL = ROOT_URL + "/app/update.php";
	
	// 版本参数头
	public static final String UPDATE_PRE = "version=";
	
	// 路径参数头
	public static final String UPDATE_PATH_PRE= "path=";
	 
	// 微博链接
	public static final String STATUS_APPEND = "status";
	
	// 收藏名
	public static final String FAVORITE_SHARE_PREFERENCE = "favorite";
	
	// 广告链接
	public static final String ADVERTISE_URL = ROOT_URL + "/api.php?mod=ad_app&adid=custom_12";
	
	// 白天模式
	public static final int DAY_MODE = 0;
	
	// 黑夜模式
	public static final int NIGHT_MODE = 1;
	
	// 阅读模式标题
	public static final String READ_MODE = "readMode";
	
	//  首次启动
	public static final String FIRST_SHOW = "firstShow";
}
