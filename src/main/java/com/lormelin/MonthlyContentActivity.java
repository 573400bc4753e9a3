/*
 * Shows the contents of one monthly issue in a grid. onCreate reads the mid and view_num extras
 * and asks DataUtil for the issue's items. The listener stores them and posts GET_LIST_DATA; the
 * handler fills the adapter, shows the view count, then starts the image loader 500 ms later,
 * which posts REFRESH_LIST_FOR_IMAGE as images arrive. Tapping an item opens
 * MonthlyArticleActivity with its id, title, picture and subtitle, while the tab buttons close
 * this screen and open MainActivity on a tab.
 */
package com.lormelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lormelin.adapter.MonthlyContentListAdapter;
import com.lormelin.model.MonthlyContentItem;
import com.lormelin.pull2refresh.VerticalPullToRefreshLayout;
import com.lormelin.util.DataUtil;
import com.lormelin.util.ImageLoader;
import com.lormelin.util.MainActivityConstants;

import java.util.ArrayList;

public class MonthlyContentActivity extends Activity{
	private MonthlyContentListAdapter mAdapter;
	private WebView mWv;
	private GridView mgv;
	private TextView mNews;
	private TextView mWeeklyMagazine;
	private TextView mMonthlyMagazine;
	private TextView mTwitter;
	private TextView mViewnumber;
	private Button mBack;
	private VerticalPullToRefreshLayout mVerticalPullToRefreshLayout;
	private View mView;
	/**
	 * Issue id from the intent, -1 when the extra is missing; it keys the content request.
	 */
	private int mMid;
	/**
	 * Defaults to 0 when absent and is only shown in the view-count label.
	 */
	private int mViewNum;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Typeface mFace = Typeface.createFromAsset(getAssets(), "fonts/fzzyjt.ttf");
		setContentView(R.layout.monthly_content);
		mgv = (GridView) findViewById(R.id.gv);
		mNews = (TextView) findViewById(R.id.radio_news);
		mWeeklyMagazine = (TextView) findViewById(R.id.radio_week);
		mMonthlyMagazine = (TextView) findViewById(R.id.radio_month);
		mTwitter = (TextView) findViewById(R.id.radio_weibo);
		mViewnumber = (TextView) findViewById(R.id.praise_number);
		mBack = (Button) findViewById(R.id.back);
		mBack.setTypeface(mFace);
		mNews.setTypeface(mFace);
		mWeeklyMagazine.setTypeface(mFace);
		mMonthlyMagazine.setTypeface(mFace);
		mTwitter.setTypeface(mFace);
		mViewnumber.setTypeface(mFace);
		mNews.setOnClickListener(mOnClickListener);
		mWeeklyMagazine.setOnClickListener(mOnClickListener);
		mMonthlyMagazine.setOnClickListener(mOnClickListener);
		mTwitter.setOnClickListener(mOnClickListener);
		mBack.setOnClickListener(mOnClickListener);
		mAdapter = new MonthlyContentListAdapter(this);
		mgv.setAdapter(mAdapter);
		mgv.setOnItemClickListener(mOnItemClickListener);
		mMid = getIntent().getIntExtra("mid", -1);
		mViewNum = getIntent().getIntExtra("view_num", 0);
		getMonthlyContent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mNews.setSelected(false);
		mWeeklyMagazine.setSelected(false);
		mMonthlyMagazine.setSelected(true);
		mTwitter.setSelected(false);
	}
	
	private void getMonthlyContent() {
		DataUtil util = new DataUtil();
		util.getMonthlyContentList(mMonthlyContentListener,mMid);
	}
	
	/**
	 * Message codes exchanged between the data listener, this handler and the image loader.
	 */
	private static final int GET_LIST_DATA = 0;
	private static final int REFRESH_LIST_FOR_IMAGE = 1;
	private static final int GET_LIST_IMAGE = 2;
	private ArrayList<MonthlyContentItem> listData;
	
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case GET_LIST_DATA:
				mAdapter.setData(listData);
				mgv.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// For example, a view_num of 42 shows the view_number text, a space, then 42.
				mViewnumber.setText(getResources().getString(R.string.view_number) + " " + mViewNum);
				// The cover images are fetched 500 ms after the grid is filled, so the text list
				// appears first. The loader posts REFRESH_LIST_FOR_IMAGE as each image
				// lands.
				mHandler.sendEmptyMessageDelayed(GET_LIST_IMAGE, 500);
				break;
			case REFRESH_LIST_FOR_IMAGE:
				mAdapter.notifyDataSetChanged();
				break;
			case GET_LIST_IMAGE:
				// A new loader is made for each image request, given the same list the adapter
				// shows.
				ImageLoader mImageLoader = new ImageLoader();
				mImageLoader.startGettingMonthlyContentImages(listData,mHandler);
				break;
	    	}
	    }
	};
	
	/**
	 * Only stores the list and posts a message, so the grid is updated on the handler's thread.
	 */
	DataUtil.MonthlyContentListener mMonthlyContentListener= new DataUtil.MonthlyContentListener() {
		@Override
		public void onGetNews(ArrayList<MonthlyContentItem> data) {
			listData = data;
			mHandler.sendEmptyMessage(GET_LIST_DATA);
		}
	};
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The extra names must match what MonthlyArticleActivity reads: tid, title, pic and
			// subtitle.
			Intent intent = new Intent(MonthlyContentActivity.this,MonthlyArticleActivity.class);
			intent.putExtra("tid", listData.get(position).getId());
			intent.putExtra("title", listData.get(position).getTitle());
			intent.putExtra("pic", listData.get(position).getPicUrl());
			intent.putExtra("subtitle", listData.get(position).getSubTitle());
			startActivity(intent);
		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tab closes this screen and reopens MainActivity on the chosen tab. The monthly
			// tab returns early because it is already active, and back reopens the monthly tab.
			Intent intent = new Intent(MonthlyContentActivity.this,MainActivity.class);
			switch (v.getId()) {
			case R.id.radio_news:
				intent.putExtra(MainActivityConstants.TAB_EXTRA_NAME, MainActivityConstants.TAB_NEWS);
				break;
			case R.id.radio_week:
				intent.putExtra(MainActivityConstants.TAB_EXTRA_NAME, MainActivityConstants.TAB_WEEKLY);
				break;
			case R.id.radio_month:
				return;
			case R.id.radio_weibo:
				intent.putExtra(MainActivityConstants.TAB_EXTRA_NAME, MainActivityConstants.TAB_TWITTER);
				break;
			case R.id.back:
				intent.putExtra(MainActivityConstants.TAB_EXTRA_NAME, MainActivityConstants.TAB_MONTHLY);
				break;
			// An unknown id still finishes and starts MainActivity, without a tab extra.
			default:
				break;
			}
			MonthlyContentActivity.this.finish();
			startActivity(intent);
		}
		
	};
}
