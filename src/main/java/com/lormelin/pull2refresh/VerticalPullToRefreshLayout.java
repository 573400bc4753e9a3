/*
 * A LinearLayout that adds no behaviour; its (Context, AttributeSet) constructor is the one layout
 * inflation calls.
 */
package com.lormelin.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Vertical container for pull-to-refresh lists.
 */
public class VerticalPullToRefreshLayout extends LinearLayout {

	public VerticalPullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
