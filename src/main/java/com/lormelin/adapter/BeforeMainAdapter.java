package com.lormelin.adapter;

import android.view.View;

import com.lormelin.model.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The home pager: one page view per news item, so once the news is set there are no more pages
 * than items.
 */
public class BeforeMainAdapter extends HelpAdapter {

	/**
	 * Null until setData runs, so every page view counts until the news arrives.
	 */
	private ArrayList<NewsItem> data;

	public BeforeMainAdapter(List<View> views) {
		super(views);
	}

	public void setData(ArrayList<NewsItem> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// With the news set, views beyond the item count are not paged: five views and three items
		// give three pages.
		return data == null ? views.size() : Math.min(views.size(), data.size());
	}
}
