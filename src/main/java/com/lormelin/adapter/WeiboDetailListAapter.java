/*
 * Shows one status in detail as the first row of a list, followed by its comments one per row.
 * getCount adds a slot for that header: position 0 binds the Status from setStatus into a single
 * header view kept in fields, and position n binds comment n-1 into a recycled row. The header's
 * avatar, picture and retweet block are filled from ImageManager and shown or hidden by what the
 * Status carries. Header and comment rows share one typeface loaded from assets in each
 * constructor.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormelin.R;
import com.lormelin.model.Comment;
import com.lormelin.model.Status;
import com.lormelin.util.ImageManager;

import java.util.ArrayList;

public class WeiboDetailListAapter extends BaseAdapter {
	/**
	 * Holds comments only; the status is kept apart, so list positions run one ahead of indexes
	 * here.
	 */
	private ArrayList<Comment> data;

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Header view, inflated on first display and returned for position 0 on every call.
	 */
	private View mWeiboDetail;
	/**
	 * Header children, looked up once in newNewsHeaderView and reused by each bind.
	 */
	private WeiboDetailItemCache mWeiboDetailItemCache;
	/**
	 * Must be set before position 0 is drawn, since the header bind dereferences it and its user
	 * without a null check.
	 */
	private Status status;
	private Typeface mFace;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public WeiboDetailListAapter(Context context) {
		super();
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = new ArrayList<Comment>();
		mFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/fzzyjt.ttf");
	}

	public WeiboDetailListAapter(Context context, ArrayList<Comment> data) {
		super();
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		mFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/fzzyjt.ttf");

	}

	public void setData(ArrayList<Comment> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// One extra row for the header: 3 comments give 4 rows, and a null list still yields the
		// header alone.
		return data == null ? 1 : data.size() + 1;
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
		// The header gets its own type so its view, which has no tag, is never passed as
		// convertView to a comment row.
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
		// The header is rebound on every call, so a newly set status shows the next time position
		// 0 is drawn.
		if (position == 0) {
			if (mWeiboDetail == null) {
				newNewsHeaderView();
			}
			bindNewsHeaderView(getStatus());
			v = mWeiboDetail;
		} else {
			v = convertView;
			if (v == null) {
				v = newView(parent);
			}
			// Position minus one maps rows to comments: position 1 shows data.get(0).
			bindView(v, data.get(position - 1));
		}
		return v;
	}

	private View newView(ViewGroup parent) {
		View v = mInflater.inflate(R.layout.comment_item, null);
		// Holder for the comment row's name, text and time views, kept as the row's tag.
		NewsListItemCache cache = new NewsListItemCache();
		cache.user_screen_name = (TextView) v
				.findViewById(R.id.user_screen_name);
		cache.comment_text = (TextView) v.findViewById(R.id.comment_text);
		cache.created_at = (TextView) v.findViewById(R.id.created_at);

		cache.user_screen_name.setTypeface(mFace);
		cache.comment_text.setTypeface(mFace);
		cache.created_at.setTypeface(mFace);
		v.setTag(cache);
		return v;
	}

	private void bindView(View v, Comment newsItem) {
		NewsListItemCache cache = (NewsListItemCache) v.getTag();

		// getUser() is dereferenced unchecked, so every comment needs a user.
		cache.user_screen_name.setText(newsItem.getUser().getScreen_name());
		cache.comment_text.setText(newsItem.getText(mContext));
		cache.created_at.setText(newsItem.getCreated_at());

	}

	private void newNewsHeaderView() {
		// Inflated without a parent, so the root's XML layout params are not applied here.
		mWeiboDetail = mInflater.inflate(R.layout.weibo_detail_item, null);
		mWeiboDetailItemCache = new WeiboDetailItemCache();
		mWeiboDetailItemCache.user_avatar = (ImageView) mWeiboDetail
				.findViewById(R.id.user_avatar);
		mWeiboDetailItemCache.user_screen_name = (TextView) mWeiboDetail
				.findViewById(R.id.user_screen_name);
		mWeiboDetailItemCache.reposts_count = (TextView) mWeiboDetail
				.findViewById(R.id.reposts_count);
		mWeiboDetailItemCache.status_text = (TextView) mWeiboDetail
				.findViewById(R.id.status_text);
		mWeiboDetailItemCache.retweeted_status = (LinearLayout) mWeiboDetail
				.findViewById(R.id.retweeted_status);
		mWeiboDetailItemCache.retweet_status_text = (TextView) mWeiboDetail
				.findViewById(R.id.retweet_status_text);
		mWeiboDetailItemCache.retweet_status_pic = (ImageView) mWeiboDetail
				.findViewById(R.id.retweet_status_pic);
		mWeiboDetailItemCache.pic = (ImageView) mWeiboDetail
				.findViewById(R.id.pic);
		mWeiboDetailItemCache.created_at = (TextView) mWeiboDetail
				.findViewById(R.id.created_at);
		mWeiboDetailItemCache.source = (TextView) mWeiboDetail
				.findViewById(R.id.source);
		mWeiboDetailItemCache.comments_count = (TextView) mWeiboDetail
				.findViewById(R.id.comments_count);

		// All seven text views take the shared typeface; the image views and the retweet container
		// need none.
		mWeiboDetailItemCache.user_screen_name.setTypeface(mFace);
		mWeiboDetailItemCache.reposts_count.setTypeface(mFace);
		mWeiboDetailItemCache.status_text.setTypeface(mFace);
		mWeiboDetailItemCache.retweet_status_text.setTypeface(mFace);
		mWeiboDetailItemCache.created_at.setTypeface(mFace);
		mWeiboDetailItemCache.source.setTypeface(mFace);
		mWeiboDetailItemCache.comments_count.setTypeface(mFace);
	}

	private void bindNewsHeaderView(Status newsItem) {

		// The same bitmap variable is reused below for the retweet and status pictures.
		Bitmap bitmap = ImageManager.getBitmap(newsItem.getUser()
				.getAvatar_large());
		if (bitmap != null) {
			mWeiboDetailItemCache.user_avatar.setImageBitmap(bitmap);
		} else {
			mWeiboDetailItemCache.user_avatar
					.setImageResource(R.drawable.news_defaut_icon);
		}

		mWeiboDetailItemCache.user_screen_name.setText(newsItem.getUser()
				.getScreen_name());
		// Appending to a StringBuilder turns the count into its text before setText.
		mWeiboDetailItemCache.reposts_count.setText(new StringBuilder()
				.append(newsItem.getReposts_count()).toString());
		mWeiboDetailItemCache.status_text.setText(newsItem.getText(mContext));

		// Without a retweeted status the whole block is hidden; with one it is shown and filled,
		// so rebinding a different status never leaves the old block visible.
		if (newsItem.getRetweeted_status() == null) {
			mWeiboDetailItemCache.retweeted_status.setVisibility(View.GONE);
		} else {
			mWeiboDetailItemCache.retweeted_status.setVisibility(View.VISIBLE);
			mWeiboDetailItemCache.retweet_status_text.setText(newsItem
					.getRetweeted_status().getText(mContext));
			// The retweet picture shows only for a non-empty thumbnail URL; if ImageManager
			// returns no bitmap, the default drawable fills the slot.
			if (!TextUtils.isEmpty(newsItem.getRetweeted_status()
					.getThumbnail_pic())) {
				mWeiboDetailItemCache.retweet_status_pic
						.setVisibility(View.VISIBLE);
				bitmap = ImageManager.getBitmap(newsItem.getRetweeted_status()
						.getThumbnail_pic());
				if (bitmap != null) {
					mWeiboDetailItemCache.retweet_status_pic
							.setImageBitmap(bitmap);
				} else {
					mWeiboDetailItemCache.retweet_status_pic
							.setImageResource(R.drawable.news_defaut_icon);
				}
			} else {
				mWeiboDetailItemCache.retweet_status_pic
						.setVisibility(View.GONE);
			}

		}
		// Same rule for the status's own picture: a null or empty URL hides it, otherwise it shows
		// the bitmap or the default.
		if (!TextUtils.isEmpty(newsItem.getThumbnail_pic())) {
			mWeiboDetailItemCache.pic.setVisibility(View.VISIBLE);
			bitmap = ImageManager.getBitmap(newsItem.getThumbnail_pic());
			if (bitmap != null) {
				mWeiboDetailItemCache.pic.setImageBitmap(bitmap);
			} else {
				mWeiboDetailItemCache.pic
						.setImageResource(R.drawable.news_defaut_icon);
			}
		} else {
			mWeiboDetailItemCache.pic.setVisibility(View.GONE);
		}
		mWeiboDetailItemCache.created_at.setText(newsItem.getCreated_at());
		mWeiboDetailItemCache.source.setText(newsItem.getSource());
		// The comments count is converted to text the same way as the reposts count.
		mWeiboDetailItemCache.comments_count.setText(new StringBuilder()
				.append(newsItem.getComments_count()).toString());
	}

	final class NewsListItemCache {
		public TextView user_screen_name;
		public TextView comment_text;
		public TextView created_at;
	}

	/**
	 * Holder for the header's views, including the retweet container whose visibility depends on
	 * the status.
	 */
	final class WeiboDetailItemCache {
		public ImageView user_avatar;
		public TextView user_screen_name;
		public TextView reposts_count;
		public TextView status_text;
		public LinearLayout retweeted_status;
		public TextView retweet_status_text;
		public ImageView retweet_status_pic;
		public ImageView pic;
		public TextView created_at;
		public TextView source;
		public TextView comments_count;
	}

}
