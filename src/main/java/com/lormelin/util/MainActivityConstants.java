/*
 * Holds the intent extra key for a tab number and four main tab numbers.
 */
package com.lormelin.util;

public interface MainActivityConstants {
	public static final String TAB_EXTRA_NAME = "tab_num";
	public static final int TAB_NEWS = 0;
	public static final int TAB_WEEKLY = 1;
	public static final int TAB_MONTHLY = 2;
	public static final int TAB_TWITTER = 3;
}
