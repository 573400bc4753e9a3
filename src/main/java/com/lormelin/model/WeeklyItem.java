/*
 * Plain holder for one entry of the weekly list as DataUtil.getWeeklyList parses it; getPicUrl and
 * setPicUrl use the field pic.
 */
package com.lormelin.model;

/**
 * One weekly issue: its wid, title and cover picture.
 */
public class WeeklyItem {

	private int wid;
	private String title;
	private String pic;

	public int getWid() {
		return wid;
	}

	public void setWid(int wid) {
		this.wid = wid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicUrl() {
		return pic;
	}

	public void setPicUrl(String picUrl) {
		this.pic = picUrl;
	}
}
