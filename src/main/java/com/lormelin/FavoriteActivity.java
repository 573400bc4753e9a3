/*
 * Lists the user's saved favorites and opens each one in the screen for its kind. onCreate hands
 * the empty listData and mHandler to FavoriteDao. When GET_LIST_DATA arrives, the handler gives
 * that same list to the adapter and only then attaches it to the ListView, so nothing shows before
 * that message. A tap reads the item's favorite type and starts a news, weekly or monthly viewer,
 * passing the item's fields as extras. The back button closes the activity.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lormelin.adapter.FavoriteListAdapter;
import com.lormelin.db.FavoriteDao;
import com.lormelin.model.FavoriteItem;

import java.util.ArrayList;

public class FavoriteActivity extends Activity {

	private static final int GET_LIST_DATA = 0;
	private static final int REFRESH_LIST_FOR_IMAGE = 1;
	private static final int GET_LIST_IMAGE = 2;

	/**
	 * Starts empty rather than null because this same list object is handed to FavoriteDao and
	 * later to the adapter.
	 */
	private ArrayList<FavoriteItem> listData = new ArrayList<FavoriteItem>();
	private FavoriteListAdapter mAdapter;
	private ListView mListView;
	Button mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/fzzyjt.ttf");

		setContentView(R.layout.favorite);

		mListView = (ListView) findViewById(R.id.lv);
		mBack = (Button) findViewById(R.id.back);
		mBack.setTypeface(face);
		mBack.setOnClickListener(mOnClickListener);
		mAdapter = new FavoriteListAdapter(this);
		mListView.setOnItemClickListener(mOnItemClickListener);
		// The adapter is not attached here; the handler attaches it once GET_LIST_DATA is posted.
		FavoriteDao.getFavoriteDao(this).getFavoriteItemList(listData, mHandler);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_LIST_DATA:
				mAdapter.setData(listData);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();

				break;
			default:
				break;
			}
		}
	};


	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 1 = news, 2 = weekly, 3 = monthly
			switch (listData.get(position).getFavoriteType()) {
			case 1:
				startNewsView(listData.get(position));
				break;
			case 2:
				startWeeklyContentActivity(listData.get(position));
				break;
			case 3:
				startMonthlyArticleActivity(listData.get(position));
				break;
			// Any other type is ignored, so the tap does nothing.
			default:
				break;
			}
		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				FavoriteActivity.this.finish();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Sends the same six extras as the page click in BeforeMainActivity, but to
	 * NewsFromFavoriteActivity.
	 */
	void startNewsView(FavoriteItem favoriteitem) {
		final String title = favoriteitem.getTitle();
		final String picUrl = favoriteitem.getPicUrl();
		final String newsUrl = favoriteitem.getNewsUrl();
		final String summary = favoriteitem.getSummary();
		final String date = favoriteitem.getDate();
		final int viewNum = favoriteitem.getViewNum();

		Intent intent = new Intent(FavoriteActivity.this, NewsFromFavoriteActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("picUrl", picUrl);
		intent.putExtra("newsUrl", newsUrl);
		intent.putExtra("summary", summary);
		intent.putExtra("date", date);
		intent.putExtra("viewNum", viewNum);
		startActivity(intent);
	}

	protected void startMonthlyArticleActivity(FavoriteItem favoriteItem) {
		Intent intent = new Intent(this, MonthlyArticleActivity.class);

		// The stored mid is sent under the key tid, along with title, picture and subtitle.
		int tid = favoriteItem.getMid();
		intent.putExtra("tid", tid);
		intent.putExtra("title", favoriteItem.getTitle());
		intent.putExtra("pic", favoriteItem.getPicUrl());
		intent.putExtra("subtitle", favoriteItem.getSubtitle());

		startActivity(intent);
	}

	protected void startWeeklyContentActivity(FavoriteItem favoriteItem) {
		// Weekly favorites are opened by their wid; unlike the monthly case, no subtitle is sent.
		int wid = favoriteItem.getWid();
		Intent intent = new Intent(this, WeeklyContentActivity.class);
		intent.putExtra("wid", wid);
		intent.putExtra("title", favoriteItem.getTitle());
		intent.putExtra("pic", favoriteItem.getPicUrl());

		startActivity(intent);
	}
}
