/*
 * Holds one picture address, which starts as an empty string rather than null.
 */
package com.lormelin.model;

public class Advertise {
	String picUrl = "";

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

}
