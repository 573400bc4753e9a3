/*
 * Holds one monthly content entry's id, picture, subtitle and title as unchecked get/set pairs.
 */
package com.lormelin.model;

public class MonthlyContentItem {

	private int id;
	private String pic;
	private String subtitle;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int _id) {
		this.id = _id;
	}

	public String getSubTitle() {
		return subtitle;
	}

	public void setSubTitle(String subTitle) {
		this.subtitle = subTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * getPicUrl and setPicUrl read and write the field named pic.
	 */
	public String getPicUrl() {
		return pic;
	}

	public void setPicUrl(String picUrl) {
		this.pic = picUrl;
	}

	@Override
	public String toString() {
		// Returns null if the title was never set.
		return title;
	}
}
