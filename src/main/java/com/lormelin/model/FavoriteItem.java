/*
 * Carries one favourited entry as plain get/set pairs with no checks; toString joins title and
 * summary on two lines.
 */
package com.lormelin.model;

public class FavoriteItem {

	private String picUrl;
	private String newsUrl;
	private String title;//标题
	private String summary;// 概要简介
	private String date;
	/**
	 * Numeric fields default to 0 until a setter runs, so 0 cannot be told apart from unset.
	 */
	private int viewNum;
	/**
	 * The package-private fields below can be read and written directly by other classes in this
	 * package, bypassing the setters.
	 */
	int favorite_id;
	
	int favorite_type;
	
	int wid;
	int mid;
	
	String subtitle;
	
	String favorite_date;
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getNewsUrl() {
		return newsUrl;
	}
	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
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
		return viewNum;
	}
	public void setViewNum(int viewNum) {
		this.viewNum = viewNum;
	}

	/**
	 * Accessors use camel-case names while the fields keep underscores, so the names to call
	 * differ from the stored ones.
	 */
	public int getFavoriteId() {
		return favorite_id;
	}

	public void setFavoriteId(int _favorite_id) {
		this.favorite_id = _favorite_id;
	}

	public int getFavoriteType() {
		return favorite_type;
	}

	public void setFavoriteType(int favoriteType) {
		this.favorite_type = favoriteType;
	}

	public int getWid() {
		return wid;
	}

	public void setWid(int _wid) {
		this.wid = _wid;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int _mid) {
		this.mid = _mid;
	}
	
	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String _subtitle) {
		this.subtitle = _subtitle;
	}

	public String getFavoriteDate() {
		return favorite_date;
	}

	public void setFavoriteDate(String favoriteDate) {
		this.favorite_date = favoriteDate;
	}

	@Override
	public String toString() {
		// A null title or summary prints as "null"; title "A" and summary "B" give "A\nB".
		return title +"\n" + summary;
	}
	
}
