/*
 * Holds one page of statuses or reposts with paging cursors and error fields; has_more starts
 * true.
 */
package com.lormelin.model;

import java.util.List;

public class TimeLine {
	public List<Status> statuses;
	public List<Status> reposts;
	public long previous_cursor;
	public long next_cursor;
	public boolean has_more = true;
	public String error_code;
	public String error;
	public String loaction;
	public long total_number;

	/**
	 * Compares against the literals, so a null error_code gives false.
	 */
	public boolean isExpired() {
		return "21327".equals(error_code) || "21332".equals(error_code);
	}

	public boolean isLoaction = false;
}
