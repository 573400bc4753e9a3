/*
 * Feeds a list of news items to a ListView, showing the item at position 0 as one large header
 * with picture and title, and every later item as a row with icon, title, info line and summary.
 * getView picks the path by position: the header is inflated once into fields and rebound on each
 * call, while rows reuse the convertView passed in and read their child views from a tag set at
 * inflation. Pictures come from ImageManager by URL, with a default drawable when it returns null.
 */
package com.lormelin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelin.R;
import com.lormelin.model.NewsItem;
import com.lormelin.util.Config;
import com.lormelin.util.ImageManager;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {
	/**
	 * Backing list, replaceable through setData; a null list makes getCount report zero rows.
	 */
	private ArrayList<NewsItem> data;

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Single header view, built on first need and returned for position 0 on every later call
	 * instead of a recycled view.
	 */
	private FrameLayout mNewsheader;
	private ImageView mNewsheaderPicture;
	private TextView mNewsheaderTitle;
	private Typeface mFace;

	/**
	 * Target width in pixels for scaleBitmap; 480 until setDisplayWidth changes it.
	 */
	int mDispalyWidth = 480;

	public NewsListAdapter(Context context, ArrayList<NewsItem> data) {
		super();
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		mFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/fzzyjt.ttf");

	}

	public NewsListAdapter(Context context) {
		super();
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = new ArrayList<NewsItem>();
		mFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/fzzyjt.ttf");
	}

	/**
	 * Swaps the reference only and does not call notifyDataSetChanged, so the caller must trigger
	 * the refresh.
	 */
	public void setData(ArrayList<NewsItem> data) {
		this.data = data;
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
	public int getItemViewType(int position) {
		// Giving position 0 its own type keeps the list from passing the header as convertView to
		// a row, whose bind expects a NewsListItemCache tag.
		if (position == 0) {
			return 0;
		}
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// The header ignores convertView; data.get(0) fills it, so the first item appears only as
		// the header.
		if (position == 0) {
			if (mNewsheader == null) {
				newNewsHeaderView();
			}
			bindNewsHeaderView(data.get(position));
			v = mNewsheader;
		} else {
			v = convertView;
			if (v == null) {
				v = newView(parent);
			}
			bindView(v, data.get(position));
		}
		return v;
	}

	private View newView(ViewGroup parent) {
		View v = mInflater.inflate(R.layout.news_list_item, null);
		NewsListItemCache cache = new NewsListItemCache();
		cache.icon = (ImageView) v.findViewById(R.id.newsIcon);
		cache.title = (TextView) v.findViewById(R.id.newsTitle);
		cache.info = (TextView) v.findViewById(R.id.newsInfo);
		cache.summary = (TextView) v.findViewById(R.id.newsSummary);

		cache.title.setTypeface(mFace);
		cache.info.setTypeface(mFace);
		cache.summary.setTypeface(mFace);
		// The tag carries the looked-up children so bindView skips findViewById on each reuse.
		v.setTag(cache);
		return v;
	}

	private void bindView(View v, NewsItem newsItem) {
		NewsListItemCache cache = (NewsListItemCache) v.getTag();

		cache.title.setText(newsItem.getTitle());

		// Info line is date, four spaces, view count, then the news_item_info string; a count of
		// 35 gives the date, "    35" and that string.
		String info = new StringBuilder().append(newsItem.getDate())
				.append("    ").append(newsItem.getViewNum())
				.append(mContext.getString(R.string.news_item_info)).toString();

		String summary = newsItem.getSummary();
		// A null or empty summary falls back to the title, so the summary line repeats the title
		// rather than staying blank.
		if (TextUtils.isEmpty(summary)) {
			summary = newsItem.getTitle();
		}
		cache.info.setText(info);
		cache.summary.setText(summary);

		// On a null bitmap the default icon is set, so a recycled row never keeps the previous
		// item's picture.
		Bitmap bitmap = ImageManager.getBitmap(newsItem.getPicUrl());
		if (bitmap != null) {
			cache.icon.setImageBitmap(bitmap);
		} else {
			cache.icon.setImageResource(R.drawable.news_defaut_icon);
		}

	}

	private void newNewsHeaderView() {
		mNewsheader = (FrameLayout) mInflater.inflate(
				R.layout.news_list_header, null);
		mNewsheaderPicture = (ImageView) mNewsheader
				.findViewById(R.id.news_header_picture);
		// Header picture height comes from Config before the first layout; its width stays as the
		// layout defines it.
		mNewsheaderPicture.getLayoutParams().height = Config.getNewsScaleHeight();
		mNewsheaderTitle = (TextView) mNewsheader
				.findViewById(R.id.news_header_title);
		mNewsheaderTitle.setTypeface(mFace);
	}

	private void bindNewsHeaderView(NewsItem newsItem) {
		mNewsheaderTitle.setText(newsItem.getTitle());

		Bitmap bitmap = ImageManager.getBitmap(newsItem.getPicUrl());
		if (bitmap != null) {
			mNewsheaderPicture.setImageBitmap(bitmap);
		} else {
			mNewsheaderPicture.setImageResource(R.drawable.news_defaut_icon);
		}
	}

	/**
	 * Scales uniformly so the width becomes mDispalyWidth: a 240x160 bitmap with width 480 gives
	 * scale 2.0 and a 480x320 result.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();

		Matrix matrix = new Matrix();
		float scale = (float) mDispalyWidth / width;
		matrix.postScale(scale, scale);

		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return resizeBmp;

	}

	/**
	 * Holder for one row's child views, stored as that row's tag.
	 */
	final class NewsListItemCache {
		public TextView title;
		public ImageView icon;
		public TextView info;
		public TextView summary;
	}

	public void setDisplayWidth(int dispalyWidth) {
		mDispalyWidth = dispalyWidth;
	}
}
