package com.lormelin.model;

/**
 * One article page of a monthly topic: its id, page path and evalue (praise) count.
 */
public class TopicItem {

	private int id;
	private String url;
	/**
	 * Read with optInt, so a page whose answer has no evalue gets 0.
	 */
	private int evalue;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getEvalue() {
		return evalue;
	}

	public void setEvalue(int evalue) {
		this.evalue = evalue;
	}
}
