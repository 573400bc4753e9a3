/*
 * Holds one news entry exactly as DataUtil.getNewsList fills it from a feed object, with no checks
 * or conversion of the values.
 */
package com.lormelin.model;

/**
 * One news entry of a feed; picUrl and newsUrl are paths relative to the site roots.
 */
public class NewsItem {

	/**
	 * A key missing from the feed leaves "" here, because the parser uses optString; view_num gets
	 * 0 the same way, through optInt.
	 */
	private String title;
	private String pic;
	private String url;
	private String summary;
	private String date;
	private int view_num;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * getPicUrl and setPicUrl read and write the field pic, and getNewsUrl and setNewsUrl read and
	 * write url.
	 */
	public String getPicUrl() {
		return pic;
	}

	public void setPicUrl(String picUrl) {
		this.pic = picUrl;
	}

	public String getNewsUrl() {
		return url;
	}

	public void setNewsUrl(String newsUrl) {
		this.url = newsUrl;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getViewNum() {
		return view_num;
	}

	public void setViewNum(int viewNum) {
		this.view_num = viewNum;
	}
}
