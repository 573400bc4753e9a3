/*
 * Plain holder for the author name and avatar that DataUtil.user fills; both stay null when the
 * JSON has no user object.
 */
package com.lormelin.model;

/**
 * The author of a status or comment.
 */
public class User {

	private String screen_name;
	private String avatar_large;

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public void setAvatar_large(String avatar_large) {
		this.avatar_large = avatar_large;
	}
}
