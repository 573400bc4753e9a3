/*
 * Shows the articles of one monthly issue as swipeable pages, one web view per article. onCreate
 * reads the issue's tid, title, pic and subtitle extras into a favorite item and requests the
 * article list from DataUtil. The listener stores the list in listData and posts GET_LIST_DATA to
 * mHandler, which builds the page views and loads each article. listData, views, the pager's
 * current index and the praise queue are shared by the handler, the listeners and the praise
 * worker thread. The praise label follows whichever page is selected, and the toolbar buttons
 * share, save, switch read mode, open settings, go back or praise.
 */
package com.lormelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormelin.adapter.BeforeMainAdapter;
import com.lormelin.db.FavoriteDao;
import com.lormelin.model.MonthlyContentItem;
import com.lormelin.model.TopicItem;
import com.lormelin.util.Config;
import com.lormelin.util.Constants;
import com.lormelin.util.DataUtil;
import com.lormelin.util.ImageLoader;
import com.lormelin.util.ImageSave;
import com.lormelin.widget.ModeWebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MonthlyArticleActivity extends Activity{
	private BeforeMainAdapter mAdapter;
	private TextView mPraiseNumber;
	private WebView mWv;
	private ViewPager mViewPager;
	private ImageView mNews;
	private ImageView mWeeklyMagazine;
	private ImageView mMonthlyMagazine;
	private ImageView mTwitter;
	private ImageView mPraiseArticle;
	private Button mBack;
	/**
	 * Holds one page view per entry of listData, in the same order, so page i shows item i;
	 * refreshViewPagerView loads nothing unless both sizes match.
	 */
	private List<View> views = new ArrayList<View>();
	private int mTid;
	private Typeface mFace;
	private String title = "";
	private String pic = "";
	private String subtitle = "";
	/**
	 * Queue of items waiting for a praise request; the UI thread and the worker thread both touch
	 * it, always inside synchronized (mEvalueList).
	 */
	ArrayList<TopicItem> mEvalueList = new ArrayList<TopicItem>();
	Thread mEvalueThread;
	/**
	 * Built only from the intent extras, so the favorite button saves the issue that opened this
	 * screen, not the page being shown.
	 */
	private MonthlyContentItem mMonthlyContentItem;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mFace = Typeface.createFromAsset(getAssets(), "fonts/fzzyjt.ttf");
		setContentView(R.layout.monthly_article);
		mWv = (WebView) findViewById(R.id.wv);
		mViewPager = (ViewPager) findViewById(R.id.gv);;
		mNews = (ImageView) findViewById(R.id.radio_news);
		mWeeklyMagazine = (ImageView) findViewById(R.id.radio_week);
		mMonthlyMagazine = (ImageView) findViewById(R.id.radio_month);
		mTwitter = (ImageView) findViewById(R.id.radio_weibo);
		mBack = (Button) findViewById(R.id.back);
		mPraiseNumber = (TextView) findViewById(R.id.praise_number);
		mPraiseArticle = (ImageView) findViewById(R.id.praise_article);
		
		mBack.setTypeface(mFace);
		mPraiseNumber.setTypeface(mFace);
		mNews.setOnClickListener(mOnClickListener);
		mWeeklyMagazine.setOnClickListener(mOnClickListener);
		mMonthlyMagazine.setOnClickListener(mOnClickListener);
		mTwitter.setOnClickListener(mOnClickListener);
		mBack.setOnClickListener(mOnClickListener);
		mPraiseArticle.setOnClickListener(mOnClickListener);
		mAdapter = new BeforeMainAdapter(views);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		// The id defaults to -1 when the extra is missing; the same value keys the article request
		// and the saved favorite.
		mTid = getIntent().getIntExtra("tid", -1);
		title = getIntent().getStringExtra("title");
		pic = getIntent().getStringExtra("pic");
		subtitle = getIntent().getStringExtra("subtitle");
		mMonthlyContentItem = new MonthlyContentItem();
		mMonthlyContentItem.setId(mTid);
		mMonthlyContentItem.setTitle(title);
		mMonthlyContentItem.setPicUrl(pic);
		mMonthlyContentItem.setSubTitle(subtitle);
		
		initViews();
		getMonthlyToic();

	}
	
	private void getMonthlyToic() {
		DataUtil util = new DataUtil();
		// The list arrives later through mMonthlyTopicListener, which hands it to mHandler.
		util.getMonthlyToicList(mMonthlyTopicListener,mTid);
	}

	/**
	 * Message codes for mHandler; GET_LIST_IMAGE is accepted but does nothing here.
	 */
	private static final int GET_LIST_DATA = 0;
	private static final int REFRESH_LIST_FOR_IMAGE = 1;
	private static final int GET_LIST_IMAGE = 2;
	private static final int REFRESH_EVALUE = 3;
	private ArrayList<TopicItem> listData;
	
	/**
	 * Created on the main thread, so every message, including those posted by the praise thread
	 * and the image loader, is handled where the views may be touched.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case GET_LIST_DATA:
				refreshViewPagerView();
				// Re-attaching the adapter after the views list has been filled makes the pager
				// rebuild its pages from it.
				mViewPager.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			case REFRESH_LIST_FOR_IMAGE:
				refreshViewPagerView();
				mAdapter.notifyDataSetChanged();
				break;
			case GET_LIST_IMAGE:
				break;
			case REFRESH_EVALUE:
				if (listData != null && listData.size() > 0) {
					// Shows the count of the page now on screen, which may differ from the item
					// the worker just praised.
					mPraiseNumber.setText(getResources().getString(R.string.praise)+listData.get(mViewPager.getCurrentItem()).getEvalue());
				}
				break;
			// Applies the saved reading mode by calling day_mode() or night_mode() in the loaded
			// page, then lets the web view show. Every page view is updated.
			case 100:
	            for (View view : views) {
	                ViewHolder holder = (ViewHolder)view.getTag();
	                if (Config.getReadMode(getApplicationContext()) == Constants.DAY_MODE) {
	                    holder.topicWeb.loadUrl("javascript: day_mode()");
	                } else {
	                    holder.topicWeb.loadUrl("javascript: night_mode()");
	                }
	                holder.topicWeb.setCanShow(true);
	            }
	            break;
			// The SAVE_IMAGE codes are the download results the image loader posts back to this
			// handler: failure, success with the target directory in msg.obj, and file already
			// present.
			case ImageSave.SAVE_IMAGE_FAIL:
		         Toast.makeText(getApplicationContext(), 
		            		 R.string.download_fail, 
		            		 Toast.LENGTH_SHORT).show();
		         break;
			case ImageSave.SAVE_IMAGE_SUCCESS:
				final String diretory = (String)msg.obj;
				final String showMessage = getResources().getString(R.string.download_success) + diretory;
				Toast.makeText(getApplicationContext(), 
						              showMessage, 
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
	 * Only stores the list and posts a message, so the views are changed on the handler's thread
	 * whatever thread calls this.
	 */
	DataUtil.MonthlyTopicListener mMonthlyTopicListener= new DataUtil.MonthlyTopicListener() {
		@Override
		public void onGetNews(ArrayList<TopicItem> data) {
			listData = data;
			mHandler.sendEmptyMessage(GET_LIST_DATA);
		}
	};
	
	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int i, float v, int i2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Position indexes listData directly because page i is built from item i.
			if (listData != null && listData.size() > 0) {
				mPraiseNumber.setText(getResources().getString(R.string.praise)+listData.get(position).getEvalue());
			}
		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}
	};
	
	/**
	 * Saves the item made from the intent extras through the favorite store.
	 */
	protected void collectMonthlyContentItem() {
		FavoriteDao.getFavoriteDao(this).addMonthContentItem(mMonthlyContentItem);
	}

	/**
	 * Flips the stored mode between DAY_MODE and NIGHT_MODE; any other stored value is left
	 * unchanged, but message 100 still reapplies it to every page.
	 */
	protected void setReadMode() {
		switch (Config.getReadMode(getApplicationContext())) {
		case Constants.DAY_MODE:
			Config.setReadMode(getApplicationContext(), Constants.NIGHT_MODE);
			break;
		case Constants.NIGHT_MODE:
			Config.setReadMode(getApplicationContext(), Constants.DAY_MODE);
			break;
		}
		mHandler.sendEmptyMessage(100);
	}
	
	/**
	 * Tagged onto each page view so the handler and menus can reach its web view; here the page
	 * view is the web view itself.
	 */
	class ViewHolder {
        public ModeWebView topicWeb;
    }

    /**
     * Inflates one web view per list item after clearing old ones; returns at once while listData
     * is null or empty.
     */
    private void initViews() {
    	if (listData == null || listData.size() == 0) {
			return;
		}
		views.clear();
		LayoutInflater inflater = getLayoutInflater();
		for(int i = 0;i < listData.size();i++) {
			 ModeWebView v =  (ModeWebView)inflater.inflate(R.layout.monthly_article_list_item, null);
			 ViewHolder holder = new ViewHolder();
			 holder.topicWeb = v;
			 v.setTag(holder);
			 views.add(v);
		}
	}
    

	
	/**
	 * Fills the pages from listData. Views are built only when none exist; if their count differs
	 * from the list, e.g. 3 views for 5 items, nothing is loaded.
	 */
	private void refreshViewPagerView() {
		if (views.size() == 0) {
			initViews();
		}
    	if (listData == null || listData.size() == 0) {
			return;
		}
		if (listData.size() != views.size()) {
			return;
		}
		for(int i = 0;i < listData.size();i++) {
			ViewHolder holder = (ViewHolder)views.get(i).getTag();
			TopicItem topicItem = listData.get(i);
			// JavaScript must be on so the day_mode() and night_mode() calls from message 100 can
			// run in the page.
			holder.topicWeb.getSettings().setJavaScriptEnabled(true);
			holder.topicWeb.setWebViewClient(new WebViewClient(){
	            @Override
	            public void onPageFinished(WebView view, String url) {
	                super.onPageFinished(view, url);
	                // Each finished page posts message 100 after 100 ms. With 4 pages the mode is
	                // applied to all pages up to four times.
	                mHandler.sendEmptyMessageDelayed(100, 100);
	                
	            }
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                // Loading the link in the same view and returning true keeps navigation inside
	                // this page instead of handing it to another app.
	                view.loadUrl(url);
	                return true;
	            }
	 
	        });
			holder.topicWeb.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					// Looks up the current pager page rather than the view passed in; the hit test
					// reports what the long press landed on.
					ViewHolder holder = (ViewHolder)views.get(mViewPager.getCurrentItem()).getTag();
					WebView.HitTestResult hitTestResult = holder.topicWeb.getHitTestResult();
					// Only image hits start a download; the image URL is in getExtra, and the
					// result comes back as a SAVE_IMAGE message.
					if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
				            hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE ||
				            hitTestResult.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE) {
				            ImageLoader il = new ImageLoader();
				            il.startDownloadImage(hitTestResult.getExtra().toString(), mHandler);

				        }
				}
				
			});
			// The article address is the site base followed by the item's relative url.
			holder.topicWeb.loadUrl("http://www.magazine-app.example/" + topicItem.getUrl());
		}
		// For example, with page 0 showing and that item's evalue at 12, the label reads the
		// praise text followed by 12.
		mPraiseNumber.setText(getResources().getString(R.string.praise)+listData.get(mViewPager.getCurrentItem()).getEvalue());
	}
	
	/**
	 * On this screen the tab ids drive article actions: share, save favorite, switch read mode,
	 * open settings, go back and praise.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.radio_news:
				shareNewUrl();
				break;
			case R.id.radio_week:
				collectMonthlyContentItem();
				break;
			case R.id.radio_month:
				setReadMode();
				break;
			case R.id.radio_weibo:
				showOrHideMenuSettings();
				break;
			case R.id.back:
				MonthlyArticleActivity.this.finish();
				break;
			case R.id.praise_article:
				evalueMonthlyArticle();
				break;
				
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Queues the current item for a praise request. A worker thread is started only when the queue
	 * was empty; otherwise the item is just added, once. The thread works until the queue is empty.
	 */
	private void evalueMonthlyArticle() {
		if (listData == null || listData.size() == 0) {
			return;
		}
		synchronized (mEvalueList) {
			if (mEvalueList.size() > 0) {
				// A duplicate is found with TopicItem's equals, so tapping praise twice on one
				// page queues it once while a request is running.
				if (!mEvalueList.contains(listData.get(mViewPager.getCurrentItem()))) {
					mEvalueList.add(listData.get(mViewPager.getCurrentItem()));
				}
				return;
			} else {
				mEvalueList.add(listData.get(mViewPager.getCurrentItem()));
			}
		}
		// The worker takes the queue head, sends one request and then calls run() again, stopping
		// once the queue is empty.
		mEvalueThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				TopicItem topicItem = null;
				try {
					synchronized (mEvalueList) {
						if(mEvalueList.size() > 0) {
							topicItem = mEvalueList.get(0);
							mEvalueList.remove(0);
						}
					}
					if (topicItem == null) {
						return;
					}
					// The praise request carries only the item's id; only a 200 response counts as
					// success.
					URL url = new URL("http://www.magazine-app.example/api.php?mod=evalue&type=monthly&eid=" + topicItem.getId());
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					if (urlConnection.getResponseCode() == 200) {
						// The count is raised locally by one, and only while the item is still in
						// the shown list.
						if (listData.contains(topicItem)) {
							topicItem.setEvalue(topicItem.getEvalue() + 1);
							mHandler.sendEmptyMessage(REFRESH_EVALUE);
						}
					}
					urlConnection.disconnect();
				} catch (MalformedURLException e) {
 					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Items queued meanwhile are sent next.
				run();
			}
		});
		mEvalueThread.start();
	}

	private void shareNewUrl() {
		// 直接调用系统的分享功能
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The guard covers both a null list and a page index past its end.
		int index = mViewPager.getCurrentItem();
		if (listData == null || listData.size() <= index) {
			return;
		}
		intent.putExtra(Intent.EXTRA_TEXT, "http://www.magazine-app.example/" + listData.get(index).getUrl());
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_to)));

	}

	/**
	 * Opens the settings screen on top of this one, leaving this screen in place.
	 */
	void showOrHideMenuSettings() {
		Intent intent = new Intent(this,MoreActivity.class);
		startActivity(intent);
	}
	
	
}
