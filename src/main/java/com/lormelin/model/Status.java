package com.lormelin.model;

/**
 * A microblog status. Text, author and created_at work as in Comment: the date is stored in its
 * display form and getText(Context) highlights the @names.
 */
public class Status extends Comment {

	private String idstr;
	private String source;
	private String thumbnail_pic;
	/**
	 * Both counts are read with optInt, so counts missing from the answer become 0.
	 */
	private int reposts_count;
	private int comments_count;
	/**
	 * The reposted status, or null when there is none; DataUtil parses it with the same method, so
	 * reposts may nest.
	 */
	private Status retweeted_status;

	public String getIdstr() {
		return idstr;
	}

	public void setIdstr(String idstr) {
		this.idstr = idstr;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}

	public int getReposts_count() {
		return reposts_count;
	}

	public void setReposts_count(int reposts_count) {
		this.reposts_count = reposts_count;
	}

	public int getComments_count() {
		return comments_count;
	}

	public void setComments_count(int comments_count) {
		this.comments_count = comments_count;
	}

	public Status getRetweeted_status() {
		return retweeted_status;
	}

	public void setRetweeted_status(Status retweeted_status) {
		this.retweeted_status = retweeted_status;
	}
}
