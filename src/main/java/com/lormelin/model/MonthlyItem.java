/*
 * Holds a monthly entry's id, picture and view count as plain get/set pairs.
 */
package com.lormelin.model;

public class MonthlyItem {

	private String pic;
	private int mid;
	private int view_num;

	public int getMid() {
		return mid;
	}

	public void setMid(int m_id) {
		this.mid = m_id;
	}

	public String getPicUrl() {
		return pic;
	}

	public void setPicUrl(String picUrl) {
		this.pic = picUrl;
	}

	public int getViewNum() {
		return view_num;
	}

	public void setViewNum(int viewNum) {
		this.view_num = viewNum;
	}

	@Override
	public String toString() {
		// With mid 3 and view_num 10 this gives "3 10".
		return mid + " " + view_num;
	}
}
