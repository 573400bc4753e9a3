/*
 * Shows one news article in a WebView and builds a NewsItem from the launching Intent's extras.
 * The toolbar icons share the article link, add the item to favourites, switch between day and
 * night read mode, or open MoreActivity; the back button and system back first step through
 * WebView history. After each page load and each mode switch, mHandler runs the page's day or
 * night script. A long press on an image starts an ImageLoader download, which reports its result
 * to the same handler. The inner MenuSettingsAnimation slides a settings panel by changing its
 * bottom margin in small steps, driven by its own handler.
 */
package com.lormelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lormelin.db.FavoriteDao;
import com.lormelin.model.NewsItem;
import com.lormelin.util.Config;
import com.lormelin.util.Constants;
import com.lormelin.util.ImageLoader;
import com.lormelin.util.ImageSave;
import com.lormelin.widget.ModeWebView;

public class NewsViewActivity extends Activity {

	private ModeWebView mWv;

	private ImageView mNews;
	private ImageView mWeeklyMagazine;
	private ImageView mMonthlyMagazine;
	private ImageView mTwitter;
	private Button mBack;

	/**
	 * Full article address: a fixed base with the newsUrl extra appended. It is both loaded and
	 * shared.
	 */
	private String mNewsUrl;
	
	/**
	 * Stored by collectNewsItem; its newsUrl keeps the raw extra, not the prefixed mNewsUrl.
	 */
	NewsItem mNewsItem = new NewsItem();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The asset font is applied only to the back button.
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/fzzyjt.ttf");
		
		setContentView(R.layout.news_view);
		
		mWv = (ModeWebView) findViewById(R.id.wv);
		
		mNews = (ImageView) findViewById(R.id.radio_news);
		mWeeklyMagazine = (ImageView) findViewById(R.id.radio_week);
		mMonthlyMagazine = (ImageView) findViewById(R.id.radio_month);
		mTwitter = (ImageView) findViewById(R.id.radio_weibo);
		mBack = (Button) findViewById(R.id.back);
		mBack.setTypeface(face);

		mNews.setOnClickListener(mOnClickListener);
		mWeeklyMagazine.setOnClickListener(mOnClickListener);
		mMonthlyMagazine.setOnClickListener(mOnClickListener);
		mTwitter.setOnClickListener(mOnClickListener);
		mBack.setOnClickListener(mOnClickListener);

		WebSettings wSet = mWv.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setLoadWithOverviewMode(true);
		mWv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Posts message 100 after 100 ms so the read-mode script runs once the finished
				// page is in place.
				mHandler.sendEmptyMessageDelayed(100, 100);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link here keeps navigation inside this WebView,
				// so its history grows and canGoBack works for the back handlers.
				view.loadUrl(url);
				return true;
			}
		});

		mWv.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				// For the three image hit types, getExtra() holds the image URL, which is handed
				// to ImageLoader along with mHandler.
				HitTestResult result = mWv.getHitTestResult();

				/*
				 * 长按的是图片时，直接下载该图片
				 */
				if (result.getType() == HitTestResult.IMAGE_TYPE ||
					result.getType() == HitTestResult.IMAGE_ANCHOR_TYPE ||
					result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

					ImageLoader loader = new ImageLoader();
					loader.startDownloadImage(result.getExtra().toString(), mHandler);
				}
			}

		});

		// Missing string extras become null; a missing viewNum becomes 0.
		mNewsItem.setTitle(getIntent().getStringExtra("title"));
		mNewsItem.setPicUrl(getIntent().getStringExtra("picUrl"));
		mNewsItem.setNewsUrl(getIntent().getStringExtra("newsUrl"));
		mNewsItem.setSummary(getIntent().getStringExtra("summary"));
		mNewsItem.setDate(getIntent().getStringExtra("date"));
		mNewsItem.setViewNum(getIntent().getIntExtra("viewNum", 0));
		
		mNewsUrl = "http://www.carnews.example/" + getIntent().getStringExtra("newsUrl");

		mWv.loadUrl(mNewsUrl);
	}

	OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dispatch goes by view id, not by the icon names: radio_news shares, radio_week
			// collects, radio_month toggles read mode, radio_weibo opens MoreActivity.
			switch(v.getId()) {
			case R.id.radio_news:
				shareNewUrl();
				
				break;
			case R.id.radio_week:
				collectNewsItem();
				
				break;
			case R.id.radio_month:
				setReadMode();
				
				break;
			case R.id.radio_weibo:
				showOrHideMenuSettings();
				
				break;
			case R.id.back:
				if (mWv.canGoBack()) {
					mWv.goBack();
				} else {
					finish();
				}
				
				break;
			default:
				break;
			}
		}

	};

	protected void setReadMode() {
		// Flips the stored mode. Any value other than DAY_MODE or NIGHT_MODE is left as it is, but
		// the page script is still reapplied below.
		switch (Config.getReadMode(getApplicationContext())) {
		case Constants.DAY_MODE:
			Config.setReadMode(getApplicationContext(), Constants.NIGHT_MODE);
			break;
		case Constants.NIGHT_MODE:
			Config.setReadMode(getApplicationContext(), Constants.DAY_MODE);
			break;
		}

		// Sent with no delay because the page is already loaded.
		mHandler.sendEmptyMessage(100);
	}

	@Override
	public void onBackPressed() {
		// Same order as the back button: WebView history first, then the normal activity back.
		if (mWv.canGoBack()) {
			mWv.goBack();
		} else {
			super.onBackPressed();
		}
	}

	OnClickListener mOnClickMenuSettingsListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			v.getId();
		}
	};

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 100:
				// Calls the day_mode() or night_mode() JavaScript function in the current page,
				// chosen from the stored setting, then enables showing through setCanShow.
				if (Config.getReadMode(getApplicationContext()) == Constants.DAY_MODE) {
					mWv.loadUrl("javascript: day_mode()");
				} else {
					mWv.loadUrl("javascript: night_mode()");
				}
				mWv.setCanShow(true);
				break;
			// The SAVE_IMAGE codes are the results reported by ImageLoader. Only SAVE_IMAGE_SUCCESS
			// carries data: the saved file path in msg.obj.
			case ImageSave.SAVE_IMAGE_FAIL:
				Toast.makeText(getApplicationContext(),
						R.string.download_fail,
						Toast.LENGTH_SHORT).show();
				break;
			case ImageSave.SAVE_IMAGE_SUCCESS:
				// The toast shows the download_success text followed by the saved path.
				String path = (String) msg.obj;
				String message = getResources().getString(R.string.download_success) + path;
				Toast.makeText(getApplicationContext(),
						message,
						Toast.LENGTH_SHORT).show();
				break;
			case ImageSave.SAVE_IMAGE_EXIST:
				Toast.makeText(getApplicationContext(),
						R.string.download_exist,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};
	
	/**
	 * Sends mNewsUrl as plain text through a chooser, so the user picks the target app.
	 */
	private void shareNewUrl() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, mNewsUrl); 
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_to)));

	}
	
	void showOrHideMenuSettings() {
		Intent intent = new Intent(this, MoreActivity.class);
		startActivity(intent);
	}

	void collectNewsItem() {
		// Saves mNewsItem exactly as it was filled in onCreate.
		FavoriteDao dao = FavoriteDao.getFavoriteDao(NewsViewActivity.this);
		dao.addNewsItem(mNewsItem);
	}
	
	/**
	 * Animates a panel set through the setters, which must be called before any show or hide
	 * method. Each step moves mMenuSettingsMoreLayout's bottom margin by one hundredth of its
	 * height and schedules the next step on its own mHandler.
	 */
	class MenuSettingsAnimation {
		FrameLayout mMenuSettings;
		LinearLayout mMenuSettingsMoreLayout;
		
		View mMenuSettingsBlurView;
		
		/**
		 * -1 means the height is not known yet; showMenuSettings reads it once and keeps it for
		 * every later step.
		 */
		int mMenuSettingsMoreLayoutHeight = -1;

		void setMenuSettings(FrameLayout layout) {
			mMenuSettings = layout;
		}
		
		void setMenuSettingsMoreLayout(LinearLayout layout) {
			mMenuSettingsMoreLayout = layout;
		}
		
		void setMenuSettingsBlurView(View v) {
			mMenuSettingsBlurView = v;
		}

		void showOrHideMenuSettings() {
			if (mMenuSettings.getVisibility() == View.VISIBLE) {
				mMenuSettings.setVisibility(View.GONE);
			} else {
				mMenuSettings.setVisibility(View.VISIBLE);
			}
		}
		
		void showMenuSettings() {
			if (mMenuSettingsMoreLayoutHeight == -1) {
				mMenuSettingsMoreLayoutHeight = mMenuSettingsMoreLayout.getHeight();
			}
			
			if (mMenuSettings.getVisibility() != View.VISIBLE) {
				mMenuSettings.setVisibility(View.VISIBLE);
			}
			
			setMenuSettingsLayoutParamToShow();
		}
		
		void hideMenuSettingsMoreLayout() {
			setMenuSettingsLayoutParamToHide();
		}
		
		void hideMenuSettings() {
			if (mMenuSettings.getVisibility() == View.VISIBLE) {
				mMenuSettings.setVisibility(View.GONE);
			}
		}
		
		void showMenuSettingsBlurView() {
			if (mMenuSettingsBlurView.getVisibility() != View.VISIBLE) {
				mMenuSettingsBlurView.setVisibility(View.VISIBLE);
			}
		}
		
		void hideMenuSettingsBlurView() {
			if (mMenuSettingsBlurView.getVisibility() == View.VISIBLE) {
				mMenuSettingsBlurView.setVisibility(View.GONE);
			}
		}
		
		void setMenuSettingsLayoutParamToShow() {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mMenuSettingsMoreLayout.getLayoutParams();
			// Example with height 500 (step 5): margin -600 gives -100, which is below 0, so the
			// margin jumps to 5-500 = -495; then it goes -490 … 0, and 5 is clamped to 0.
			if (lp.bottomMargin + mMenuSettingsMoreLayoutHeight < 0) {
				lp.bottomMargin = mMenuSettingsMoreLayoutHeight / 100 - mMenuSettingsMoreLayoutHeight;
			} else {
				lp.bottomMargin = lp.bottomMargin + mMenuSettingsMoreLayoutHeight / 100;
			}
			
			// Once clamped at 0, message 1 shows the blur view and stops the loop; otherwise
			// message 0 repeats this step after 100 ms.
			if (lp.bottomMargin > 0) {
				lp.bottomMargin = 0;
				mHandler.sendEmptyMessage(1);
			} else {
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
			mMenuSettingsMoreLayout.setLayoutParams(lp);
			
		}
		
		void setMenuSettingsLayoutParamToHide() {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mMenuSettingsMoreLayout.getLayoutParams();
			lp.bottomMargin = lp.bottomMargin - (mMenuSettingsMoreLayoutHeight / 100);
			mMenuSettingsMoreLayout.setLayoutParams(lp);
			// Example with height 500: margin 0 goes -5, -10 … -500, where -500+500 is not below
			// 0, so one more step to -505 sends message 3.
			if (lp.bottomMargin + mMenuSettingsMoreLayoutHeight < 0) {
				mHandler.sendEmptyMessage(3);
			} else {
				mHandler.sendEmptyMessageDelayed(2, 100);
			}
		}
		
		/**
		 * Separate from the activity's mHandler. Codes 0 and 2 repeat the show and hide steps, 1
		 * ends the show, and 3 ends the hide by removing the blur view and the panel.
		 */
		Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					setMenuSettingsLayoutParamToShow();
					break;
				case 1:
					showMenuSettingsBlurView();
					break;
				case 2:
					setMenuSettingsLayoutParamToHide();
					break;
				case 3:
					hideMenuSettingsBlurView();
					hideMenuSettings();
					break;
				}
			}
			
		};

	}
	
}
