/*
 * Holds one weekly content entry's id, picture, text and evalue as unchecked get/set pairs.
 */
package com.lormelin.model;

public class WeeklyContentItem {

	private int id;
	private String pic;
	private String content;
	private int evalue;

	public int getId() {
		return id;
	}

	public void setId(int _id) {
		this.id = _id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String _content) {
		this.content = _content;
	}

	/**
	 * Reads the field named pic.
	 */
	public String getPicUrl() {
		return pic;
	}

	public void setPicUrl(String picUrl) {
		this.pic = picUrl;
	}

	public int getEvalue() {
		return evalue;
	}

	public void setEvalue(int _evalue) {
		this.evalue = _evalue;
	}

	@Override
	public String toString() {
		// Returns content alone, which is null if never set.
		return content;
	}
}
