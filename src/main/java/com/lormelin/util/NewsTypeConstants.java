/*
 * Numbers four news categories from zero to three for tab selection.
 */
package com.lormelin.util;

public interface NewsTypeConstants {
	public static final int TAB_MOTORCYCLE_TYPE = 0;
	public static final int TAB_SPECIAL_TOPIC = 1;
	public static final int TAB_HOTSPOT = 2;
	public static final int TAB_INTERACTION = 3;
}
