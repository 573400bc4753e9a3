/*
 * Pairs a text label, stored in favorite, with an int icon id; nothing is validated.
 */
package com.lormelin.model;

public class MoreItem {

	String favorite;
	int iconId;

	public String getFavorite() {
		return favorite;
	}

	

	public int getIconId() {
		return iconId;
	}



	public void setIconId(int iconId) {
		this.iconId = iconId;
	}



	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

}
