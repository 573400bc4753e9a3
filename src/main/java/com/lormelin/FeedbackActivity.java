/*
 * Shows a feedback and about screen with text in the bundled font, the app version, and back and
 * send buttons that both close it. The launching intent may carry mid and view_num.
 * getMonthlyContent asks DataUtil for the monthly list for mMid; its listener stores the result
 * and posts GET_LIST_DATA. mHandler then binds the adapter, writes the view count and, after 500
 * ms, starts ImageLoader. The click listener can also switch to MainActivity on a chosen tab,
 * closing this screen first.
 */
package com.lormelin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

public class FeedbackActivity extends Activity {

	private static final int GET_LIST_DATA = 0;
	private static final int REFRESH_LIST_FOR_IMAGE = 1;
	private static final int GET_LIST_IMAGE = 2;

	private ArrayList<MonthlyContentItem> listData;
	private MonthlyContentListAdapter mAdapter;

	private TextView mNews;
	private TextView mWeeklyMagazine;
	private TextView mMonthlyMagazine;
	private TextView mTwitter;
	private GridView mgv;
	private WebView mWv;
	private VerticalPullToRefreshLayout mVerticalPullToRefreshLayout;
	private int mMid;
	private View mView;
	private TextView mViewnumber;
	private TextView mCustomerServicePhone;
	private TextView mAddress;
	private TextView mVersion;
	private Button mBack;
	private View mSend;

	private int mViewNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/fzzyjt.ttf");
		setContentView(R.layout.feedback);
		mNews = (TextView) findViewById(R.id.picture_number);
		mWeeklyMagazine = (TextView) findViewById(R.id.radio_week);
		mMonthlyMagazine = (TextView) findViewById(R.id.radio_month);
		mTwitter = (TextView) findViewById(R.id.radio_weibo);
		mViewnumber = (TextView) findViewById(R.id.praise_number);
		mCustomerServicePhone = (TextView) findViewById(R.id.customer_service_phone);
		mAddress = (TextView) findViewById(R.id.address);
		mVersion = (TextView) findViewById(R.id.version);

		mBack = (Button) findViewById(R.id.back);
		mSend = findViewById(R.id.send);

		mBack.setTypeface(face);
		mNews.setTypeface(face);
		mWeeklyMagazine.setTypeface(face);
		mMonthlyMagazine.setTypeface(face);
		mTwitter.setTypeface(face);
		mViewnumber.setTypeface(face);
		mCustomerServicePhone.setTypeface(face);
		mAddress.setTypeface(face);
		mVersion.setTypeface(face);

		// getVersion always returns text, falling back to a fixed version when the package lookup
		// fails.
		mVersion.setText(getVersion());

		mBack.setOnClickListener(mOnClickListener);
		mSend.setOnClickListener(mOnClickListener);

		mMid = getIntent().getIntExtra("mid", -1);
		// Zero when the extra is missing, so the view count then reads as 0.
		mViewNum = getIntent().getIntExtra("view_num", 0);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getMonthlyContent() {
		DataUtil util = new DataUtil();
		util.getMonthlyContentList(mMonthlyContentListener, mMid);

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_LIST_DATA:
				mAdapter.setData(listData);
				mgv.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// The label is the view_number string, one space, then mViewNum; a count of 12
				// makes it end with a space and 12.
				mViewnumber.setText(getResources().getString(R.string.view_number) + " " + mViewNum);
				mHandler.sendEmptyMessageDelayed(GET_LIST_IMAGE, 500);

				break;
			case REFRESH_LIST_FOR_IMAGE:

				// Only repaints the existing rows; the adapter and its list stay the same.
				mAdapter.notifyDataSetChanged();
				break;
			case GET_LIST_IMAGE:
				ImageLoader il1 = new ImageLoader();
				il1.startGettingMonthlyContentImages(listData, mHandler);
				break;
			default:
				break;
			}
		}
	};

	DataUtil.MonthlyContentListener mMonthlyContentListener = new DataUtil.MonthlyContentListener() {
		@Override
		public void onGetNews(ArrayList<MonthlyContentItem> data) {
			// May run off the main thread, so it only stores the list and posts a message, leaving
			// view work to mHandler.
			listData = data;
			mHandler.sendEmptyMessage(GET_LIST_DATA);
		}

	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent intent = new Intent(FeedbackActivity.this, MonthlyArticleActivity.class);
			// The tapped row's id is sent as tid; no title or picture extras are added here.
			int tid = listData.get(position).getId();
			intent.putExtra("tid", tid);
			startActivity(intent);
		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// back and send finish and return, and radio_month returns with no action. Every other
			// id, listed or not, finishes this screen and starts MainActivity, with a tab extra
			// only for the three listed tabs.
			Intent intent = new Intent(FeedbackActivity.this, MainActivity.class);
			switch (v.getId()) {
			case R.id.back:
				FeedbackActivity.this.finish();
				return;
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
			case R.id.send:
				FeedbackActivity.this.finish();
				return;
			default:
				break;
			}
			// finish() does not end this method, so MainActivity is still started after this
			// screen is marked to close.
			FeedbackActivity.this.finish();
			startActivity(intent);
		}
	};

	/**
	 * Inserts versionName into the feedback_version format string. If the lookup throws, for
	 * example a NameNotFoundException, it prints the stack trace and formats "1.1" instead.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return String.format(getString(R.string.feedback_version), version);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.format(getString(R.string.feedback_version), "1.1");
	}

}
