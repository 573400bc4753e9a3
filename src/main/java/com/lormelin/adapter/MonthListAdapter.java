/*
 * Shows monthly items as rows, each with an image and a caption built from the item's mid and view
 * count. The list stays empty until setData supplies one. getView reuses convertView when it is
 * given and binds each row through a cached holder. Images come from ImageManager by URL, with a
 * bundled default shown when it returns null.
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
import com.lormelin.model.MonthlyItem;
import com.lormelin.util.Config;
import com.lormelin.util.ImageManager;

import java.util.ArrayList;

public class MonthListAdapter extends BaseAdapter {

	private ArrayList<MonthlyItem> data;
	private LayoutInflater mInflater;
	private Context mContext;
	String ds[] = { "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	private Typeface mFace;
	
	public MonthListAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/fzzyjt.ttf");
	}

	
	public void setData(ArrayList<MonthlyItem> m_data) {
		// Stores the list by reference; null is allowed and counts as zero rows.
		data = m_data;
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

		View view = mInflater.inflate(R.layout.month_list_item, null);
		
		WeekListItemCache itemCache = new WeekListItemCache();
		itemCache.title = (TextView) view.findViewById(R.id.title);
		itemCache.image = (ImageView) view.findViewById(R.id.image);
		// Sizes the image from Config's scaled width and height only when the row is created, so
		// recycled rows keep that size.
		itemCache.image.getLayoutParams().width = Config.getMonthScaleWidth();
		itemCache.image.getLayoutParams().height = Config.getMonthScaleHeight();
		itemCache.title.setTypeface(mFace);
		view.setTag(itemCache);

		return view;
	}

	private void bindView(View view, int pos) {
		MonthlyItem monthlyItem = (MonthlyItem) getItem(pos);
		
		WeekListItemCache itemCache = (WeekListItemCache) view.getTag();
		// Caption format example: mid 7 with 120 views shows "mid: 7 view_num: 120".
		itemCache.title.setText("mid: " +monthlyItem.getMid() + " view_num: "+ monthlyItem.getViewNum());
		
		Bitmap b = ImageManager.getBitmap(monthlyItem.getPicUrl());
		// The default icon must be set on a miss; otherwise a recycled row would keep the previous
		// item's bitmap.
		if (b != null) {
			itemCache.image.setImageBitmap(b);
		} else {
			itemCache.image.setImageResource(R.drawable.news_defaut_icon);
		}
	}
	
	final class WeekListItemCache {

		public ImageView image;
		public TextView title;
	}
}
