/*
 * Shows a front page of ten swipeable news pages plus buttons that open MainActivity on a chosen
 * tab. onCreate builds the pages first, then getNews asks DataUtil for the list. The listener
 * stores the result and posts GET_LIST_DATA, and mHandler fills the pages, reattaches the adapter
 * and, 500 ms later, hands the list and itself to ImageLoader. refreshViewPagerView paints each
 * page from listData and whatever bitmap ImageManager already holds, so it can run again as images
 * arrive. The refresh button clears the list and pages and starts the same cycle again.
 */
package com.lormelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormelin.adapter.BeforeMainAdapter;
import com.lormelin.model.NewsItem;
import com.lormelin.pull2refresh.VerticalPullToRefreshLayout;
import com.lormelin.util.Config;
import com.lormelin.util.DataUtil;
import com.lormelin.util.ImageLoader;
import com.lormelin.util.ImageManager;
import com.lormelin.util.MainActivityConstants;

import java.util.ArrayList;
import java.util.List;

public class BeforeMainActivity extends Activity {

	/**
	 * Message codes for mHandler; REFRESH_LIST_FOR_IMAGE repaints pages from cached bitmaps
	 * without reattaching the adapter.
	 */
	private static final int GET_LIST_DATA = 0;
	private static final int REFRESH_LIST_FOR_IMAGE = 1;
	private static final int GET_LIST_IMAGE = 2;

	private ArrayList<NewsItem> listData;
	private BeforeMainAdapter mAdapter;

	private TextView mNews;
	private TextView mWeeklyMagazine;
	private TextView mMonthlyMagazine;
	private TextView mTwitter;
	private ImageView mRefresh;
	private ViewPager mgv;
	private WebView mWv;
	private VerticalPullToRefreshLayout mVerticalPullToRefreshLayout;
	private int mMid;
	private View mView;
	/**
	 * Width in pixels used by scaleBitmap; stays 480 until setDisplayWidth reads the real screen
	 * width, which onCreate does first.
	 */
	int mDispalyWidth = 480;

	/**
	 * Page views shown by the pager: filled by initViews, written by refreshViewPagerView, and
	 * handed to BeforeMainAdapter in onCreate.
	 */
	private List<View> views = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setDisplayWidth();
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/fzzyjt.ttf");
		setContentView(R.layout.before_main_activity);
		mgv = (ViewPager) findViewById(R.id.gv);
		mNews = (TextView) findViewById(R.id.radio_news);
		mWeeklyMagazine = (TextView) findViewById(R.id.radio_week);
		mMonthlyMagazine = (TextView) findViewById(R.id.radio_month);
		mTwitter = (TextView) findViewById(R.id.radio_weibo);
		mNews.setTypeface(face);
		mWeeklyMagazine.setTypeface(face);
		mMonthlyMagazine.setTypeface(face);
		mTwitter.setTypeface(face);
		mRefresh = (ImageView) findViewById(R.id.refresh);
		mNews.setOnClickListener(mOnClickListener);
		mWeeklyMagazine.setOnClickListener(mOnClickListener);
		mMonthlyMagazine.setOnClickListener(mOnClickListener);
		mTwitter.setOnClickListener(mOnClickListener);
		mRefresh.setOnClickListener(mOnClickListener);
		mAdapter = new BeforeMainAdapter(views);
		mgv.setAdapter(mAdapter);
		// Defaults to -1 when the launching intent has no mid extra.
		mMid = getIntent().getIntExtra("mid", -1);
		// Pages must exist before getNews, because the data callback writes into them through
		// their ViewHolder tags.
		initViews();
		getNews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getNews() {
		// On a refresh the old list and pages are dropped, and refreshViewPagerView rebuilds the
		// ten pages because views is empty. On the first call listData is still null, so nothing
		// is cleared.
		if (listData != null && listData.size() > 0) {
			listData.clear();
			views.clear();
			mgv.removeAllViews();
		}
		DataUtil util = new DataUtil();
		util.getNewsList(mListener);
		util.checkUpdate2(this);

	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity;
	 * every view change from the data and image callbacks goes through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_LIST_DATA:
				mAdapter.setData(listData);
				refreshViewPagerView();
				// Reattaching the adapter makes the pager populate again from the refreshed views
				// list.
				mgv.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				if (listData != null) {
					// Images are requested only when a list arrived, and only 500 ms after the
					// text has been bound.
					mHandler.sendEmptyMessageDelayed(GET_LIST_IMAGE, 500);
				}

				break;
			case REFRESH_LIST_FOR_IMAGE:
				refreshViewPagerView();
				mAdapter.notifyDataSetChanged();
				break;
			case GET_LIST_IMAGE:
				ImageLoader il1 = new ImageLoader();
				// ImageLoader gets mHandler so its results come back through the same message
				// queue.
				il1.startGettingImages(listData, mHandler);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * May be invoked off the main thread, so it only stores the list and posts
	 * GET_LIST_DATA instead of touching views.
	 */
	DataUtil.Listener mListener = new DataUtil.Listener() {
		@Override
		public void onGetNews(ArrayList<NewsItem> data) {
			listData = data;
			mHandler.sendEmptyMessage(GET_LIST_DATA);
		}

	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(BeforeMainActivity.this, NewsViewActivity.class);
			startActivity(intent);
		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Each listed tab id adds its tab extra. An unlisted id starts MainActivity with no
			// tab extra, and refresh returns before any activity is started.
			Intent intent = new Intent(BeforeMainActivity.this, MainActivity.class);
			switch (v.getId()) {
			case R.id.radio_news:
				intent.putExtra(MainActivityConstants.TAB_EXTRA_NAME, MainActivityConstants.TAB_NEWS);
				break;
			case R.id.radio_week:
				intent.putExtra(MainActivityConstants.TAB_EXTRA_NAME, MainActivityConstants.TAB_WEEKLY);
				break;
			case R.id.radio_month:
				intent.putExtra(MainActivityConstants.TAB_EXTRA_NAME, MainActivityConstants.TAB_MONTHLY);
				break;
			case R.id.radio_weibo:
				intent.putExtra(MainActivityConstants.TAB_EXTRA_NAME, MainActivityConstants.TAB_TWITTER);
				break;
			case R.id.refresh:
				getNews();
				return;
			default:
				break;
			}

			startActivity(intent);
		}
	};

	/**
	 * Always builds exactly ten pages and clears views first, so a second call still leaves ten.
	 * Each page's picture height comes from Config.getScaleHeight(), and its ViewHolder is stored
	 * as the tag so later passes reach its children without findViewById.
	 */
	private void initViews() {
		views.clear();
		LayoutInflater li = getLayoutInflater();
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/fzzyjt.ttf");
		for (int i = 0; i < 10; i++) {
			View v = li.inflate(R.layout.before_main_news_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.news_header_picture = (ImageView) v.findViewById(R.id.news_header_picture);
			holder.news_header_picture.getLayoutParams().height = Config.getScaleHeight();
			holder.news_header_title = (TextView) v.findViewById(R.id.news_header_title);
			holder.newsSummary = (TextView) v.findViewById(R.id.newsSummary);
			holder.point_container = (LinearLayout) v.findViewById(R.id.point_container);
			holder.news_header_title.setTypeface(face);
			holder.newsSummary.setTypeface(face);


			v.setTag(holder);
			views.add(v);
		}
	}

	/**
	 * Pairs item i with page i up to the shorter list. With 3 items only pages 0 to 2 change, and
	 * pages 3 to 9 keep what they showed before. With 15 items all ten pages are filled, and items
	 * 10 to 14 are not shown.
	 */
	private void refreshViewPagerView() {
		if (views.size() == 0) {
			initViews();
		}

		// A null listData leaves every page as it is.
		if (listData != null && listData.size() <= views.size()) {
			for (int i = 0; i < listData.size(); i++) {
				ViewHolder holder = (ViewHolder) views.get(i).getTag();
				NewsItem newsItem = listData.get(i);
				// Copied into final locals because the click listener below captures them, so it
				// opens this item's values even after listData is cleared or replaced.
				final String title = newsItem.getTitle();
				final String picUrl = newsItem.getPicUrl();
				final String newsUrl = newsItem.getNewsUrl();
				final String summary = newsItem.getSummary();
				final String date = newsItem.getDate();
				final int viewNum = newsItem.getViewNum();
				holder.news_header_title.setText(newsItem.getTitle());
				holder.newsSummary.setText(newsItem.getSummary());
				// Only a bitmap ImageManager already holds for this URL is used; otherwise the
				// default icon stays until a later REFRESH_LIST_FOR_IMAGE pass.
				Bitmap bitmap = ImageManager.getBitmap(newsItem.getPicUrl());
				if (bitmap != null) {
					holder.news_header_picture.setImageBitmap(bitmap);
				} else {
					holder.news_header_picture.setImageResource(R.drawable.news_defaut_icon);
				}
				holder.news_header_picture.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BeforeMainActivity.this, NewsViewActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("picUrl", picUrl);
						intent.putExtra("newsUrl", newsUrl);
						intent.putExtra("summary", summary);
						intent.putExtra("date", date);
						intent.putExtra("viewNum", viewNum);
						startActivity(intent);
					}
				});
			}
		} else if (listData != null) {
			// More items than pages, so the loop is bounded by views.size() to keep
			// listData.get(i) in range.
			for (int i = 0; i < views.size(); i++) {
				ViewHolder holder = (ViewHolder) views.get(i).getTag();
				NewsItem newsItem = listData.get(i);
				final String title = newsItem.getTitle();
				final String picUrl = newsItem.getPicUrl();
				final String newsUrl = newsItem.getNewsUrl();
				final String summary = newsItem.getSummary();
				final String date = newsItem.getDate();
				final int viewNum = newsItem.getViewNum();
				holder.news_header_title.setText(newsItem.getTitle());
				holder.newsSummary.setText(newsItem.getSummary());
				Bitmap bitmap = ImageManager.getBitmap(newsItem.getPicUrl());
				if (bitmap != null) {
					holder.news_header_picture.setImageBitmap(bitmap);
				} else {
					holder.news_header_picture.setImageResource(R.drawable.news_defaut_icon);
				}
				holder.news_header_picture.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BeforeMainActivity.this, NewsViewActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("picUrl", picUrl);
						intent.putExtra("newsUrl", newsUrl);
						intent.putExtra("summary", summary);
						intent.putExtra("date", date);
						intent.putExtra("viewNum", viewNum);
						startActivity(intent);
					}
				});
			}
		}

		// Highlight the indicator dot that matches each page's position
		for (int i = 0; i < views.size(); i++) {

			ViewHolder holder = (ViewHolder) views.get(i).getTag();
			for (int j = 0; j < holder.point_container.getChildCount(); j++) {
				ImageView iv = (ImageView) holder.point_container.getChildAt(j);
				// Page i lights dot i, so if each page had, say, five dots, pages 5 to 9 would
				// show every dot as normal.
				if (j == i) {
					iv.setImageResource(R.drawable.point_selected);

				} else {
					iv.setImageResource(R.drawable.point_normal);
				}
			}
		}
	}

	/**
	 * Child views of one page, kept as that page's tag by initViews.
	 */
	class ViewHolder {

		public ImageView news_header_picture;
		public TextView news_header_title;
		public TextView newsSummary;
		public LinearLayout point_container;
	}

	/**
	 * Scales both axes by display width over bitmap width, so the result spans the screen and
	 * keeps its aspect ratio. For example, a 240x160 bitmap on a 480-pixel screen gets factor 2.0
	 * and becomes 480x320.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {

		Matrix m = new Matrix();
		float width = (float) mDispalyWidth / bitmap.getWidth();
		m.postScale(width, width);
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		return resizeBmp;
	}

	/**
	 * Reads the default display's width in pixels into mDispalyWidth.
	 */
	void setDisplayWidth() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mDispalyWidth = metric.widthPixels;
	}

}
