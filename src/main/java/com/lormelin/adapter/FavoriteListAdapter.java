/*
 * Backs a list of favorites, inflating one row layout per new view and caching its child views in
 * a tag holder. getView creates a row only when no convertView is supplied. bindView then fills
 * the title and a summary whose source depends on the item's favorite type. All text uses a font
 * loaded from the app's assets.
 */
package com.lormelin.adapter;

import android.content.Context;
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
import com.lormelin.model.FavoriteItem;

import java.util.ArrayList;

public class FavoriteListAdapter extends BaseAdapter{

	private TextView mNewsheaderTitle;
	private ImageView mNewsheaderPicture;
	private FrameLayout mNewsheader;
	private ArrayList<FavoriteItem> data;
	private LayoutInflater mInflater;
	private Context mContext;
	
	private Typeface mFace;
	
	public FavoriteListAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Starts with an empty list so that getCount is 0 before setData is called.
		data = new ArrayList<FavoriteItem>();
		
		mFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/fzzyjt.ttf");
	}
	
	public FavoriteListAdapter(Context context, ArrayList<FavoriteItem> data) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		
		mFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/fzzyjt.ttf");
	}
	
	/**
	 * Replaces the backing list by reference; the list view redraws only after the caller notifies
	 * the adapter of the change.
	 */
	public void setData(ArrayList<FavoriteItem> m_data) {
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// With a single view type, any recycled convertView was built by newView and carries a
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
		
		// Inflated with no parent, so the row is not attached here; the list attaches the returned
		// view itself.
		View view = mInflater.inflate(R.layout.favorite_list_item, null);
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

	private void bindView(View view, FavoriteItem newsItem) {

		NewsListItemCache cache = (NewsListItemCache) view.getTag();

		cache.title.setText(newsItem.getTitle());
		
		// Stays empty for types other than 1, 2 and 3. Type 1 takes the summary, 2 repeats the
		// title, and 3 takes the subtitle.
		String summary = "";
		
		// pick the summary text by favorite type
		switch (newsItem.getFavoriteType()) {
		case 1:
			summary = newsItem.getSummary();
			break;
		case 2:
			summary = newsItem.getTitle();
			break;
		case 3:
			summary = newsItem.getSubtitle();
			break;
		}
		
		// Falls back to the title when the chosen field is empty or null, for example a type 3
		// item with no subtitle, or an unknown type.
		if(TextUtils.isEmpty(summary)){
			summary = newsItem.getTitle();
		}
		
		cache.summary.setText(summary);
	}

	/**
	 * Holds the row's child views so bindView avoids repeated findViewById calls; icon and info
	 * get the font but are not filled by bindView.
	 */
	final class NewsListItemCache {

		public ImageView icon;
		public TextView title;
		public TextView summary;
		public TextView info;
	}
}
