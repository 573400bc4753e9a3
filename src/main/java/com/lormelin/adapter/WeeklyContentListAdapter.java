/*
 * Supplies weekly content pages to a Gallery, each holding a picture, a short and a full copy of
 * the same text, and a button swapping between them. getView reuses convertView or builds one in
 * newView, then bindView fills it from the item at that position and wires the toggle. Collapsed
 * or expanded state lives in the page's views, not in the data, so bindView reads it back from the
 * full text's visibility.
 */
package com.lormelin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelin.R;
import com.lormelin.model.WeeklyContentItem;
import com.lormelin.util.ImageManager;

import java.util.ArrayList;

public class WeeklyContentListAdapter extends BaseAdapter {
	/**
	 * Null until setData; getCount then returns zero.
	 */
	private ArrayList<WeeklyContentItem> data;

	private Context mContext;
	private LayoutInflater mInflater;

	private Typeface mFace;

	public WeeklyContentListAdapter(Context context) {
		super();
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/fzzyjt.ttf");
	}

	public void setData(ArrayList<WeeklyContentItem> c_data) {
		this.data = c_data;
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
		if (v == null) {
			v = newView();
		}
		bindView(v, position);
		// Each page fills the gallery both ways; the params are reset on every bind, recycled views
		// included.
		v.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		return v;
	}

	private void bindView(View v, int pos) {

		WeeklyContentItem weeklyContentItem = (WeeklyContentItem) getItem(pos);

		final WeekListItemCache it = (WeekListItemCache) v.getTag();

		it.content.setText(weeklyContentItem.getContent());
		// Both views receive the same content; which one shows depends only on their visibility.
		it.content_full.setText(weeklyContentItem.getContent());

		Bitmap image = ImageManager.getBitmap(weeklyContentItem.getPicUrl());
		if (image != null) {
			it.image.setImageBitmap(image);
		} else {
			it.image.setImageResource(R.drawable.news_defaut_icon);
		}

		// Icon follows the full text's current visibility: hidden gives extend_open, visible gives
		// extend_close. A recycled page keeps the visibility its previous item left.
		if (it.content_full.getVisibility() != View.VISIBLE) {
			it.extend_on_off.setImageResource(R.drawable.extend_open);
		} else {
			it.extend_on_off.setImageResource(R.drawable.extend_close);
		}
		// Toggles between the short and the full content text
		it.extend_on_off.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// it is the cache captured for this page; each bind sets a new listener, so a
				// click always acts on the page's own views.
				if (it.content_full.getVisibility() != View.VISIBLE) {
					it.content_full.setVisibility(View.VISIBLE);
					it.content.setVisibility(View.GONE);
					it.extend_on_off
							.setImageResource(R.drawable.extend_close);
				} else {
					it.content_full.setVisibility(View.GONE);
					it.content.setVisibility(View.VISIBLE);
					it.extend_on_off.setImageResource(R.drawable.extend_open);
				}

			}
		});
		// ScrollingMovementMethod lets the full text scroll within its own bounds when it is
		// longer than the view.
		it.content_full.setMovementMethod(ScrollingMovementMethod.getInstance());

	}

	private View newView() {
		View v = mInflater.inflate(R.layout.weekly_content_list_item, null);
		WeekListItemCache it = new WeekListItemCache();
		it.content = (TextView) v.findViewById(R.id.content);
		it.content_full = (TextView) v.findViewById(R.id.content_full);
		it.image = (ImageView) v.findViewById(R.id.image);
		it.extend_on_off = (ImageView) v.findViewById(R.id.extend_on_off);

		it.content.setTypeface(mFace);
		it.content_full.setTypeface(mFace);

		// The tag lets bindView reach all four children without searching again.
		v.setTag(it);

		return v;
	}

	final class WeekListItemCache {
		public TextView content;
		public TextView content_full;
		public ImageView image;
		public ImageView extend_on_off;
	}

}
