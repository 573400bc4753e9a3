/*
 * Supplies rows for a menu-style list in which each MoreItem gives an icon resource and a label.
 * newView creates a row only when the list has no view to recycle, and bindView then sets the icon
 * and title from the item. The list starts either empty or with a caller's list, and setData swaps
 * it later.
 */
package com.lormelin.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelin.R;
import com.lormelin.model.MoreItem;

import java.util.ArrayList;

public class MoreListAdapter extends BaseAdapter{

	private TextView mNewsheaderTitle;
	private ImageView mNewsheaderPicture;
	private FrameLayout mNewsheader;
	private ArrayList<MoreItem> data;
	private LayoutInflater mInflater;
	private Context mContext;
	
	private Typeface mFace;
	
	public MoreListAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Starts with an empty list, so the adapter shows no rows until data is given.
		data = new ArrayList<MoreItem>();
		
		mFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/fzzyjt.ttf");
	}
	
	public MoreListAdapter(Context context, ArrayList<MoreItem> data) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The given list is used directly; a null list yields zero rows through getCount.
		this.data = data;
		
		mFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/fzzyjt.ttf");
	}
	
	public void setData(ArrayList<MoreItem> data){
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
	public int getViewTypeCount() {
		// There is only one row layout, so any convertView can be cast back through its
		// NewsListItemCache tag.
		return 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		if (view == null) {
			view = newView(parent);
		}

		bindView(view, data.get(position));

		return view;
	}
	
	private View newView(ViewGroup parent) {
		
		View view = mInflater.inflate(R.layout.more_list_item, null);

		NewsListItemCache cache = new NewsListItemCache();
		cache.icon = (ImageView) view.findViewById(R.id.newsIcon);
		cache.title = (TextView) view.findViewById(R.id.newsTitle);
		cache.info = (TextView) view.findViewById(R.id.newsInfo);
		cache.summary = (TextView) view.findViewById(R.id.newsSummary);
		cache.title.setTypeface(mFace);
		cache.info.setTypeface(mFace);
		cache.summary.setTypeface(mFace);
		

		view.setTag(cache);

		return view;
	}
	
	private void bindView(View view, MoreItem newsItem) {

		NewsListItemCache cache = (NewsListItemCache) view.getTag();

		// Sets the icon from a drawable resource id on each bind, so a recycled row always shows
		// the current item's icon.
		cache.icon.setImageResource(newsItem.getIconId());
		// The label text comes from the item's favorite field; the summary and info views keep
		// their inflated content.
		cache.title.setText(newsItem.getFavorite());
	}

	final class NewsListItemCache {

		public ImageView icon;
		public TextView title;
		public TextView summary;
		public TextView info;
	}
	
}
