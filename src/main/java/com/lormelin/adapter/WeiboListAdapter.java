/*
 * Turns a list of Status objects into rows of the weibo_item layout for a list view. getView
 * reuses a recycled row when one is offered. Otherwise newView inflates the layout, finds its
 * child views once, applies the adapter's font and stores the views in a NewsListItemCache tag.
 * bindView then reads that tag and fills the row from one Status. The second constructor stores
 * the caller's list as passed, and setData can swap it later.
 */
package com.lormelin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormelin.R;
import com.lormelin.model.Status;
import com.lormelin.util.ImageManager;

import java.util.ArrayList;

public class WeiboListAdapter  extends BaseAdapter{
	/**
	 * Starts with an empty list so getCount and getView work before any data is set.
	 */
	public WeiboListAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = new ArrayList<Status>();
		// The font is loaded from the app's assets once per adapter and is shared by every row it
		// builds.
		mFace=Typeface.createFromAsset(mContext.getAssets(), "fonts/fzzyjt.ttf");
	}

	public WeiboListAdapter(Context context, ArrayList<Status> data) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		mFace=Typeface.createFromAsset(mContext.getAssets(), "fonts/fzzyjt.ttf");
	}

	/**
	 * Replaces the list reference without calling notifyDataSetChanged, so a list view redraws
	 * only once the caller calls that on this adapter.
	 */
	public void setData(ArrayList<Status> data) {
	    this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so after setData(null) the list view never asks getView
		// for a position.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Every row uses the same layout, which lets the list view hand any recycled row to any
	 * position.
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// The list view passes back a row it returned earlier for reuse. A new row is inflated
		// only when none is offered, so bindView must overwrite everything a previous status may
		// have set.
		if (v == null) {
			v = newView(parent);
		}
		bindView(v, data.get(position));
		return v;

	}

	/**
	 * Finds the child views once per inflated row and keeps them in the tag, so binding does not
	 * search the view tree on every scroll. The font is applied here only, because it stays on the
	 * views when they are recycled.
	 */
	private View newView(ViewGroup parent) {
        
		View v = mInflater.inflate(R.layout.weibo_item, null);
		final NewsListItemCache cache = new NewsListItemCache();
		
		cache.user_avatar=(ImageView)v.findViewById(R.id.user_avatar);
		cache.user_screen_name=(TextView)v.findViewById(R.id.user_screen_name);
		cache.reposts_count=(TextView)v.findViewById(R.id.reposts_count);
		cache.status_text=(TextView)v.findViewById(R.id.status_text);
	
		cache.retweeted_status=(LinearLayout)v.findViewById(R.id.retweeted_status);
		cache.retweet_status_text=(TextView)v.findViewById(R.id.retweet_status_text);
		cache.retweet_status_pic=(ImageView)v.findViewById(R.id.retweet_status_pic);
		cache.pic=(ImageView)v.findViewById(R.id.pic);
		cache.created_at=(TextView)v.findViewById(R.id.created_at);
		cache.source=(TextView)v.findViewById(R.id.source);
		cache.comments_count=(TextView)v.findViewById(R.id.comments_count);
		cache.user_screen_name.setTypeface(mFace);
		cache.reposts_count.setTypeface(mFace);
		cache.status_text.setTypeface(mFace);
		cache.retweet_status_text.setTypeface(mFace);
		cache.created_at.setTypeface(mFace);
		cache.source.setTypeface(mFace);
		cache.comments_count.setTypeface(mFace);
	
	
		v.setTag(cache);

		return v;
	}

	private void bindView(View view, Status newsItem) {
		
		// The tag was set by newView, and this cast relies on every row passed in having come from
		// newView.
		final NewsListItemCache cache = (NewsListItemCache) view.getTag();
		
		
		 Bitmap bitmap;
		bitmap = ImageManager.getBitmap(newsItem.getUser().getAvatar_large());
	     // A null bitmap falls back to the default icon, so a reused row does not keep the avatar
	     // of the status it showed before.
	     if (bitmap!=null)
	    	 cache.user_avatar.setImageBitmap(bitmap);
	     else
	    	 cache.user_avatar.setImageResource(R.drawable.news_defaut_icon);
		
		cache.user_screen_name.setText(newsItem.getUser().getScreen_name());
		cache.reposts_count.setText(newsItem.getReposts_count()+"");
		cache.status_text.setText(newsItem.getText(mContext));
		
		///retweet
		if (newsItem.getRetweeted_status() == null) {
			cache.retweeted_status.setVisibility(View.GONE);
		} else {
			cache.retweeted_status.setVisibility(View.VISIBLE);
			cache.retweet_status_text.setText(newsItem.getRetweeted_status().getText(mContext));
			
			// Null and empty URLs are treated alike and hide the retweet picture.
			if(!TextUtils.isEmpty(newsItem.getRetweeted_status().getThumbnail_pic())){
				cache.retweet_status_pic.setVisibility(View.VISIBLE);
				bitmap = ImageManager.getBitmap(newsItem.getRetweeted_status().getThumbnail_pic());
			     if (bitmap!=null)
			    	 cache.retweet_status_pic.setImageBitmap(bitmap);
			     else
			    	 cache.retweet_status_pic.setImageResource(R.drawable.news_defaut_icon);
				
			
			}else{
				cache.retweet_status_pic.setVisibility(View.GONE);
			}
	
		}
		
		// The status's own picture follows the same rule: it is shown only for a non-empty URL,
		// with the default icon when no bitmap comes back.
		if(!TextUtils.isEmpty(newsItem.getThumbnail_pic())){
			cache.pic.setVisibility(View.VISIBLE);
			bitmap = ImageManager.getBitmap(newsItem.getThumbnail_pic());
		     if (bitmap!=null)
		    	 cache.pic.setImageBitmap(bitmap);
		     else
		    	 cache.pic.setImageResource(R.drawable.news_defaut_icon);
			
		
		}else{
			cache.pic.setVisibility(View.GONE);
		}
		
		cache.created_at.setText(newsItem.getCreated_at());
		cache.source.setText(newsItem.getSource());
		cache.comments_count.setText(newsItem.getComments_count()+"");

	}

	/**
	 * Holds the child views of one row. newView finds them once and bindView reads them back
	 * through the view tag.
	 */
	final class NewsListItemCache {
		public ImageView user_avatar;
		public TextView user_screen_name;
		public TextView reposts_count;
		public  TextView status_text;
		
		public LinearLayout retweeted_status;
		public  TextView retweet_status_text;
		public ImageView retweet_status_pic;
		public ImageView pic;
		public TextView created_at;
		public TextView source;
		public TextView comments_count;

	}

	private  Typeface  mFace;
	/**
	 * 从LayoutInflater获取真实View
	 */
	private LayoutInflater mInflater;

	/**
	 * 关联的ArrayList<Status>对象
	 */
	private ArrayList<Status> data;
	
	

	/**
	 * 关联的上下文参照物
	 */
	private Context mContext;
	private android.widget.FrameLayout mNewsheader;
	private android.widget.TextView mNewsheaderTitle;
	private android.widget.ImageView mNewsheaderPicture;

}
