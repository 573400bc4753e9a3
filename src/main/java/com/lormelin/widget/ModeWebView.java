/*
 * WebView that draws nothing until setCanShow(true) is called. canShow starts false, and onDraw
 * calls the WebView drawing only while it is set.
 */
package com.lormelin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ModeWebView extends WebView {

	public ModeWebView(Context context) {
		super(context);
	}

	public ModeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ModeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean canShow = false;

	public boolean isCanShow() {
		return canShow;
	}

	public void setCanShow(boolean canShow) {
		this.canShow = canShow;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Setting the flag does not itself request a redraw.
		if (isCanShow()) {
			super.onDraw(canvas);
		}
	}

}
