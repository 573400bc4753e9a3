/*
 * Lists monthly content entries, each row showing a title, a subtitle and a picture. Rows are
 * inflated once and then recycled, with a tag holder keeping the three child views. bindView looks
 * up the entry by position through getItem. Data arrives only through setData, so the list has no
 * rows before that.
 */
package com.lormelin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelin.R;
import com.lormelin.model.MonthlyContentItem;
import com.lormelin.util.Config;
import com.lormelin.util.ImageManager;

import java.util.ArrayList;

public class MonthlyContentListAdapter extends BaseAdapter {

	private ArrayList<MonthlyContentItem> data;
	private LayoutInflater mInflater;
	private Context mContext;
	String ds[] = { "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	private Typeface mFace;
	
	public MonthlyContentListAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/fzzyjt.ttf");
	}

	
	/**
	 * Keeps the caller's list reference; later changes to that list show only after the adapter is
	 * notified.
	 */
	public void setData(ArrayList<MonthlyContentItem> _data) {
		data = _data;
	}
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			view = newView();
		} 
		
		bindView(view, position);
		
		return view;
	}

	private View newView() {

		View view = mInflater.inflate(R.layout.monthly_content_list_item, null);
		
		WeekListItemCache itemCache = new WeekListItemCache();
		itemCache.title = (TextView) view.findViewById(R.id.title);
		itemCache.subTitle = (TextView) view.findViewById(R.id.subtitle);
		itemCache.image = (ImageView) view.findViewById(R.id.image);
		// Fixes the image box to Config's content dimensions at inflation time; bindView never
		// resizes it.
		itemCache.image.getLayoutParams().width = Config.getMonthContentScaleWidth();
		itemCache.image.getLayoutParams().height = Config.getMonthContentScaleHeight();
		itemCache.title.setTypeface(mFace);
		itemCache.subTitle.setTypeface(mFace);
		
		view.setTag(itemCache);

		return view;
	}

	private void bindView(View view, int pos) {
		MonthlyContentItem monthlyContentItem = (MonthlyContentItem) getItem(pos);
		
		WeekListItemCache itemCache = (WeekListItemCache) view.getTag();
		itemCache.title.setText(monthlyContentItem.getTitle());
		itemCache.subTitle.setText(monthlyContentItem.getSubTitle());
		
		// When the lookup gives null for the URL, the placeholder replaces whatever a recycled row
		// showed before.
		Bitmap b = ImageManager.getBitmap(monthlyContentItem.getPicUrl());
		if (b != null) {
			itemCache.image.setImageBitmap(b);
		} else {
			itemCache.image.setImageResource(R.drawable.news_defaut_icon);
		}
	}
	
	final class WeekListItemCache {

		public TextView title;
		public TextView subTitle;
		public ImageView image;
	}
}
