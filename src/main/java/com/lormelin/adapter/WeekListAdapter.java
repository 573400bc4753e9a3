/*
 * Feeds weekly entries to an adapter view, each row showing a title and a picture sized from
 * Config. getView reuses convertView when given and otherwise builds a row in newView, which
 * stores its children in a tag that bindView reads back. Pictures come from ImageManager by URL,
 * falling back to a default drawable.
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
import com.lormelin.model.WeeklyItem;
import com.lormelin.util.Config;
import com.lormelin.util.ImageManager;

import java.util.ArrayList;

public class WeekListAdapter extends BaseAdapter {
	/**
	 * Null until setData is called; getCount reports zero meanwhile.
	 */
	private ArrayList<WeeklyItem> data;

	private Context mContext;
	private LayoutInflater mInflater;
	private Typeface mFace;

	String[] ds = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9" };

	public WeekListAdapter(Context context) {
		super();
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/fzzyjt.ttf");
	}

	public void setData(ArrayList<WeeklyItem> w_data) {
		this.data = w_data;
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
		View v = convertView;
		// Recycled rows already carry their WeekListItemCache tag, so only new rows go through
		// newView.
		if (v == null) {
			v = newView();
		}
		bindView(v, position);
		return v;
	}

	private void bindView(View v, int pos) {

		// Goes through getItem, so data must be non-null and hold pos; getCount keeps requested
		// positions below its size.
		WeeklyItem weeklyItem = (WeeklyItem) getItem(pos);

		WeekListItemCache it = (WeekListItemCache) v.getTag();

		it.title.setText(weeklyItem.getTitle());

		Bitmap image = ImageManager.getBitmap(weeklyItem.getPicUrl());
		if (image != null) {
			it.image.setImageBitmap(image);
		} else {
			// The default icon replaces any bitmap left over from the row's previous item.
			it.image.setImageResource(R.drawable.news_defaut_icon);
		}

	}

	private View newView() {
		View v = mInflater.inflate(R.layout.week_list_item, null);
		WeekListItemCache it = new WeekListItemCache();
		it.title = (TextView) v.findViewById(R.id.title);
		it.image = (ImageView) v.findViewById(R.id.image);
		// Picture size is forced from Config once at creation; recycled rows keep it.
		it.image.getLayoutParams().width = Config.getWeekScaleWidth();
		it.image.getLayoutParams().height = Config.getWeekScaleHeight();
		it.title.setTypeface(mFace);

		v.setTag(it);
		return v;
	}

	final class WeekListItemCache {
		public TextView title;
		public ImageView image;
	}
}
