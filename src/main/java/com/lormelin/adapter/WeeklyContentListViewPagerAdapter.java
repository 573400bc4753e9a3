package com.lormelin.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The weekly reader's pager: one page view per picture.
 */
public class WeeklyContentListViewPagerAdapter extends HelpAdapter {

	/**
	 * The context is not kept; pages come only from the views list.
	 */
	public WeeklyContentListViewPagerAdapter(Context context, List<View> views) {
		super(views);
	}
}
