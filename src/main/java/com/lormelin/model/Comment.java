/*
 * Models one comment with its author, text and creation time. setCreated_at turns a raw date
 * string into digits with getSinaFormatTime, parses them to milliseconds with format1, and stores
 * the yyyy-MM-dd HH:mm text from formatUnitTime. getText passes the stored text to doHightLight,
 * which colours each @-mention matched by AT_PATTERN using an app colour resource, so it needs a
 * Context.
 */
package com.lormelin.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.lormelin.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Comment {
	/**
	 * Parses the 14-digit form produced by getSinaFormatTime, in the device's default time zone.
	 */
	SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmss");
	String created_at;
	String text;
	private static Locale local = Locale.US;
	public static SimpleDateFormat dateFormaterWithoutSS = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	public static SimpleDateFormat dateFormaterTime = new SimpleDateFormat(
			"HH:mm");
	public static SimpleDateFormat dateFormaterDateAndTime = new SimpleDateFormat(
			"MM-dd HH:mm");
	public static final Pattern AT_PATTERN = Pattern
			.compile("(@[-_a-zA-Z0-9一-龥]+)");

	public String getCreated_at() {
		return created_at;
	}

	/**
	 * getCreated_at returns this formatted value, not the raw input; if parsing throws or yields
	 * 0, created_at becomes an empty string.
	 */
	public void setCreated_at(String created_at) {
		long millisTime = getSinaFormatTime(created_at);
		long sinaLongTime = 0;
		try {
			sinaLongTime = format1.parse(millisTime + "").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String postDate = "";
		if (0 != sinaLongTime) {
			postDate = formatUnitTime(sinaLongTime).toString();
		}
		this.created_at = postDate;
	}

	public CharSequence getText(Context context) {
		return doHightLight(context, text);
	}

	public void setText(String text) {
		this.text = text;
	}

	User user;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Returns the date as a long whose digits read yyyyMMddHHmmss, or 0 on any failure. Six
	 * space-separated tokens, e.g. "Tue May 31 17:46:55 +0800 2011", are zero-padded into
	 * 20110531174655, ignoring the zone token; other input goes through getDateFormat. Null input,
	 * an unmapped month (which puts "null" in the digits) or missing time parts throw and are
	 * swallowed.
	 */
	public long getSinaFormatTime(String datatime) {
		long time = 0;
		try {
			String[] times = datatime.split(" ");
			DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			if (times.length == 6) {
				String year = times[5];
				String mon = getMonMap().get(times[1]);
				String day = null;
				if (times[2].length() == 1) {
					day = "0" + times[2];
				} else {
					day = times[2];
				}
				String[] returnTimes = times[3].split(":");
				String h = null;
				if (returnTimes[0].length() == 1) {
					h = "0" + returnTimes[0];
				} else {
					h = returnTimes[0];
				}
				String m = null;
				if (returnTimes[1].length() == 1) {
					m = "0" + returnTimes[1];
				} else {
					m = returnTimes[1];
				}
				String ss = null;
				if (returnTimes[2].length() == 1) {
					ss = "0" + returnTimes[2];
				} else {
					ss = returnTimes[2];
				}
				datatime = year + "" + mon + "" + day + "" + h + "" + m + "" + ss;
				time = Long.parseLong(datatime);
			} else {
				datatime = format.format(getDateFormat().parse(datatime)) + "";
				time = Long.parseLong(datatime);
			}
		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * Built anew on each call; keys are case-sensitive English month abbreviations.
	 */
	private Map<String, String> getMonMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Jan", "01");
		map.put("Feb", "02");
		map.put("Mar", "03");
		map.put("Apr", "04");
		map.put("May", "05");
		map.put("Jun", "06");
		map.put("Jul", "07");
		map.put("Aug", "08");
		map.put("Sep", "09");
		map.put("Oct", "10");
		map.put("Nov", "11");
		map.put("Dec", "12");
		return map;
	}

	/**
	 * 时间解析格式 EEE MMM dd HH:mm:ss zzz yyyy
	 */
	public static SimpleDateFormat getDateFormat() {
		// Locale.US lets English day and month names parse whatever the device locale is; a new
		// instance is returned on each call.
		SimpleDateFormat df = new SimpleDateFormat(
				"EEE MMM dd HH:mm:ss zzz yyyy", local);
		return df;
	}

	/**
	 * 将时间戳格式化为 yyyy-MM-dd HH:mm
	 * 
	 * @param iUploadTime
	 */
	public static CharSequence formatUnitTime(long iUploadTime) {
		Date uploadDate = new Date(iUploadTime);
		long currentTime = System.currentTimeMillis();
		Date currentDate = new Date(currentTime);

		long timeDis = (currentTime - iUploadTime) / (60 * 1000);
		long dayDis = currentDate.getDate() - uploadDate.getDate();
		long monthDis = currentDate.getMonth() - uploadDate.getMonth();
		long yearDis = currentDate.getYear() - uploadDate.getYear();

		return dateFormaterWithoutSS.format(uploadDate);
	}
	
	/**
	 * 根据内容生成 高亮文本
	 * @param content
	 */
	public CharSequence doHightLight(Context context,String content){
		SpannableString builder = new SpannableString(content);
		Matcher matcher = AT_PATTERN.matcher(content);
		while (matcher.find()){
			int start = matcher.start();
			int end = matcher.end();
			// A new span object is made per match because attaching the same span instance again
			// would move it rather than add a second one; EXCLUSIVE_EXCLUSIVE keeps text inserted
			// at either edge uncoloured.
			builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.at_text_color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
	
	

}
