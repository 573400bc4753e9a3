/*
 * Shows one weekly issue as swipeable pages of picture and text, with actions to share, save,
 * favorite and praise the current page. onCreate wires the controls, keeps the issue's id, title
 * and picture from the intent in mWeeklyItem, and starts the content fetch. The fetch callback
 * stores listData and posts GET_WEEKLY_LIST_DATA. That step builds and binds one page per item,
 * then after 500 ms starts the image loader; REFRESH_WEEKLY_LIST_FOR_IMAGE rebinds pages with
 * whatever images are now cached. Praise requests are drained from the mEvalueList queue on a
 * worker thread, and image saving runs on its own thread; both report back through mHandler.
 */
package com.lormelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormelin.adapter.WeeklyContentListViewPagerAdapter;
import com.lormelin.db.FavoriteDao;
import com.lormelin.model.WeeklyContentItem;
import com.lormelin.model.WeeklyItem;
import com.lormelin.pull2refresh.VerticalPullToRefreshLayout;
import com.lormelin.util.Config;
import com.lormelin.util.Constants;
import com.lormelin.util.DataUtil;
import com.lormelin.util.ImageLoader;
import com.lormelin.util.ImageManager;
import com.lormelin.util.ImageSave;
import com.lormelin.util.MainActivityConstants;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 周刊图片列表界面
 */
public class WeeklyContentActivity extends Activity {

	private static final int GET_WEEKLY_LIST_DATA = 0;
	private static final int REFRESH_WEEKLY_LIST_FOR_IMAGE = 1;
	private static final int GET_WEEKLY_LIST_IMAGE = 2;
	private static final int REFRESH_EVALUE = 3;

	private ViewPager mViewPager;

	private ImageView mWeeklyMagazine;

	private ImageView mMonthlyMagazine;

	private ImageView mNews;

	private ImageView mTwitter;

	private ImageView mPraise;

	private Button mBack;

	private Typeface mFace;

	private TextView mPictureNumber;

	private TextView mPraiseNumber;

	private WebView mWv;

	private VerticalPullToRefreshLayout mVerticalPullToRefreshLayout;

	private WeeklyContentListViewPagerAdapter mAdapter;

	private int mId;

	private String mTitle = "";
	private String mPic = "";
	private WeeklyItem mWeeklyItem;
	DataUtil.WeeklyContentListener mWeeklyListener;
	private View mView;
	/**
	 * Replaced whole by the fetch callback and null until then, so every reader checks it first.
	 * Item i is shown on page i of views.
	 */
	private ArrayList<WeeklyContentItem> listData;
	/**
	 * One inflated page per item, each tagged with its WeekListItemCache; the adapter is built on
	 * this same list instance.
	 */
	private List<View> views = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setDisplayWidth();

		mFace = Typeface.createFromAsset(getAssets(), "fonts/fzzyjt.ttf");

		setContentView(R.layout.weekly_content);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);

		mNews = (ImageView) findViewById(R.id.radio_news);

		mWeeklyMagazine = (ImageView) findViewById(R.id.radio_week);

		mMonthlyMagazine = (ImageView) findViewById(R.id.radio_month);

		mTwitter = (ImageView) findViewById(R.id.radio_weibo);

		mBack = (Button) findViewById(R.id.back);

		mPictureNumber = (TextView) findViewById(R.id.picture_number);
		mPraiseNumber = (TextView) findViewById(R.id.praise_number);
		mPraise = (ImageView) findViewById(R.id.praise);

		mBack.setTypeface(mFace);
		mPictureNumber.setTypeface(mFace);
		mPraiseNumber.setTypeface(mFace);
		mNews.setOnClickListener(mOnClickListener);
		mWeeklyMagazine.setOnClickListener(mOnClickListener);
		mMonthlyMagazine.setOnClickListener(mOnClickListener);
		mTwitter.setOnClickListener(mOnClickListener);
		mBack.setOnClickListener(mOnClickListener);
		mPraise.setOnClickListener(mOnClickListener);

		mAdapter = new WeeklyContentListViewPagerAdapter(this, views);

		mViewPager.setAdapter(mAdapter);

		mViewPager.setOnPageChangeListener(mOnPageChangeListener);

		// The intent's "wid" becomes the issue id, -1 when absent, and is used both for the fetch
		// and for the favorite entry.
		mId = getIntent().getIntExtra("wid", -1);
		mTitle = getIntent().getStringExtra("title");
		mPic = getIntent().getStringExtra("pic");
		mWeeklyItem = new WeeklyItem();
		mWeeklyItem.setWid(mId);
		mWeeklyItem.setTitle(mTitle);
		mWeeklyItem.setPicUrl(mPic);

		mWeeklyListener = new DataUtil.WeeklyContentListener() {
			@Override
			public void onGetNews(ArrayList<WeeklyContentItem> data) {
				listData = data;
				mHandler.sendEmptyMessage(GET_WEEKLY_LIST_DATA);
			}
		};

		// listData is still null here, so this returns at once; pages are first built by
		// refreshViewPagerView once data arrives.
		initViews();
		getWeeklyContent();
	}

	private void getWeeklyContent() {
		DataUtil du = new DataUtil();
		du.getWeeklyContentList(mWeeklyListener, mId);
	}

	private void initViews() {
		// Nothing is built for a null or empty list, which leaves views empty so the next refresh
		// tries again.
		if (listData == null || listData.size() == 0) {
			return;
		}

		views.clear();
		LayoutInflater inflater = getLayoutInflater();

		// Each page's child views are found once and kept in its tag, so rebinding needs no
		// lookups.
		for (int i = 0; i < listData.size(); i++) {
			View view = inflater.inflate(R.layout.weekly_content_list_item,
					null);
			WeekListItemCache cache = new WeekListItemCache();
			cache.content = (TextView) view.findViewById(R.id.content);
			cache.content_full = (TextView) view.findViewById(R.id.content_full);
			cache.image = (ImageView) view.findViewById(R.id.image);
			cache.extend_on_off = (ImageView) view.findViewById(R.id.extend_on_off);

			cache.content.setTypeface(mFace);
			cache.content_full.setTypeface(mFace);
			view.setTag(cache);
			views.add(view);
		}

	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(WeeklyContentActivity.this,
					NewsViewActivity.class);
			startActivity(intent);
		}
	};
	private GridView mgv;

	/**
	 * 初始化menu的监听事件
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(WeeklyContentActivity.this,
					MainActivity.class);
			// radio_news shares the picture, radio_week saves the issue as a favorite and
			// radio_weibo opens MoreActivity; the MainActivity intent is used only by back, which
			// reopens the weekly tab after finishing this screen.
			switch (v.getId()) {
			case R.id.radio_news:
				sharePicture();
				break;
			case R.id.radio_week:
				collectWeeklyItem();
				break;

			case R.id.radio_weibo:
				showOrHideMenuSettings();
				break;

			case R.id.back:
				finish();
				intent.putExtra(MainActivityConstants.TAB_EXTRA_NAME, MainActivityConstants.TAB_WEEKLY);
				startActivity(intent);
				break;

			case R.id.praise:
				evalueWeeklyContent();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stores the issue built in onCreate, not the page being viewed.
	 */
	protected void collectWeeklyItem() {
		FavoriteDao.getFavoriteDao(this).addWeeklyItem(mWeeklyItem);
		
	}

	private void refreshViewPagerView() {
		// Pages are built only while views is empty, so they are created once; if a later list
		// differs in length from views, the method stops without binding anything.
		if (views.size() == 0) {
			initViews();
		}
		
		if (listData == null || listData.size() == 0) {
			return;
		}

		if (listData.size() != views.size()) {
			return;
		}

		for (int i = 0; i < listData.size(); i++) {
			final WeeklyContentItem weeklyContentItem = listData.get(i);

			final WeekListItemCache itemCache = (WeekListItemCache) views.get(i)
					.getTag();

			itemCache.content.setText(weeklyContentItem.getContent());
			itemCache.content_full.setText(weeklyContentItem.getContent());
			Bitmap bitmap = ImageManager.getBitmap(weeklyContentItem
					.getPicUrl());

			if (bitmap != null) {
				// Scales the image to screen width and keeps its aspect ratio; multiplying before
				// dividing keeps integer precision. Example: a 600x400 bitmap on a 1080-pixel
				// screen gets 400 * 1080 / 600 = 720.
				int height = bitmap.getHeight() * Config.getScreenWidth()
						/ bitmap.getWidth();
				itemCache.image.getLayoutParams().height = height;
				itemCache.image.setImageBitmap(bitmap);

				// Long press to save is attached only when the page's image is in the cache.
				itemCache.image.setOnLongClickListener(mOnLongClickListener);
			} else {
				Drawable d = getResources().getDrawable(
						R.drawable.news_defaut_icon);
				BitmapDrawable bd = (BitmapDrawable) d;
				// The placeholder is sized the same way, from its own bitmap's proportions.
				int defaultHeeight = bd.getBitmap().getHeight()
						* Config.getScreenWidth()
						/ bd.getBitmap().getWidth();
				itemCache.image.getLayoutParams().height = defaultHeeight;
				itemCache.image.setImageResource(R.drawable.news_defaut_icon);
			}

			// The icon is chosen from the current visibility, so a rebind keeps each page's
			// expanded or collapsed state.
			if (itemCache.content_full.getVisibility() != View.VISIBLE) {
				itemCache.extend_on_off
						.setImageResource(R.drawable.extend_open);
			} else {
				itemCache.extend_on_off
						.setImageResource(R.drawable.extend_close);
			}

			itemCache.extend_on_off.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemCache.content_full.getVisibility() != View.VISIBLE) {
						itemCache.content_full.setVisibility(View.VISIBLE);
						itemCache.content.setVisibility(View.GONE);
						itemCache.extend_on_off
								.setImageResource(R.drawable.extend_close);
					} else {
						itemCache.content_full.setVisibility(View.GONE);
						itemCache.content.setVisibility(View.VISIBLE);
						itemCache.extend_on_off
								.setImageResource(R.drawable.extend_open);
					}
				}
			});
			
			// Lets the full text scroll inside its view when it is longer than the space given.
			itemCache.content_full.setMovementMethod(ScrollingMovementMethod.getInstance());
		}

		// Current item is zero-based, so the first of five pages reads "1/5"; the praise label
		// shows the current item's count.
		mPictureNumber.setText((mViewPager.getCurrentItem() + 1) + "/"
				+ listData.size());
		mPraiseNumber.setText(getResources().getString(R.string.praise) + listData.get(mViewPager.getCurrentItem()).getEvalue());
	}

	/**
	 * viewPager的监听事件
	 */
	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			if (listData == null || listData.size() == 0) {
				return;
			}

			// arg0 is the zero-based index of the page just selected.
			mPictureNumber.setText((arg0 + 1) + "/" + listData.size());
			mPraiseNumber.setText(getResources().getString(R.string.praise) + listData.get(arg0).getEvalue());
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_WEEKLY_LIST_DATA:

				refreshViewPagerView();
				// The adapter is set again so the pager picks up the pages just built.
				mViewPager.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// Images are requested 500 ms after the text is bound.
				mHandler.sendEmptyMessageDelayed(
						GET_WEEKLY_LIST_IMAGE, 500);

				break;
			case REFRESH_WEEKLY_LIST_FOR_IMAGE:
				refreshViewPagerView();
				mAdapter.notifyDataSetChanged();
				break;
			case GET_WEEKLY_LIST_IMAGE: {
				ImageLoader il = new ImageLoader();
				il.startGettingWeeklyContentImages(listData, mHandler);
				break;
			}
			case REFRESH_EVALUE:
				if (listData == null || listData.size() <= 0) {
					return;
				}
				
				// Shows the count of the page on screen now, which is the one praised only if the
				// user has not swiped since.
				mPraiseNumber.setText(getResources().getString(R.string.praise) + listData.get(mViewPager.getCurrentItem()).getEvalue());
				break;
			// 图片保存成功
			case ImageSave.SAVE_IMAGE_SUCCESS:
				// msg.obj carries the directory the image was saved to, appended to the success
				// text.
				String diretory = (String) msg.obj;
				String showMessage = getResources().getString(
						R.string.download_success) + diretory;
				Toast.makeText(getApplicationContext(), showMessage,
						Toast.LENGTH_SHORT).show();
				break;
			// 图片保存失败
			case ImageSave.SAVE_IMAGE_FAIL:
				Toast.makeText(getApplicationContext(),
						R.string.download_fail, Toast.LENGTH_SHORT).show();
				break;
			// 图片已存在
			case ImageSave.SAVE_IMAGE_EXIST:
				Toast.makeText(getApplicationContext(),
						R.string.download_exist, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	final class WeekListItemCache {
		public TextView content;
		public TextView content_full;
		public ImageView extend_on_off;
		public ImageView image;
	}

	View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {

			if (listData == null || listData.size() == 0) {
				return true;
			}

			new Thread(new Runnable() {

				@Override
				public void run() {
					WeeklyContentItem weeklyContentItem = null;
					// The item is read when the thread runs, so it is the page on screen then, not
					// at the moment of the press.
					synchronized (listData) {
						weeklyContentItem = listData.get(mViewPager
								.getCurrentItem());
					}
					if (weeklyContentItem != null) {
						ImageSave.saveImageFile(weeklyContentItem.getPicUrl(),
								mHandler);
					}
				}
			}).start();

			return true;
		}
	};

	Thread mEvalueThread;
	ArrayList<WeeklyContentItem> mEvalueList = new ArrayList<WeeklyContentItem>();

	private void evalueWeeklyContent() {
		if (listData == null || listData.size() == 0) {
			return;
		}

		// A non-empty queue means a worker has not yet taken every item, so the current page is
		// only added, once, and no new thread starts. An empty queue gets the item and starts a
		// worker.
		synchronized (mEvalueList) {
			if (mEvalueList.size() > 0) {
				if (!mEvalueList.contains(listData.get(mViewPager.getCurrentItem()))) {
					mEvalueList.add(listData.get(mViewPager.getCurrentItem()));
				}
				return;
			} else {
				mEvalueList.add(listData.get(mViewPager.getCurrentItem()));
			}
		}
		
		mEvalueThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				WeeklyContentItem weeklyContentItem = null; 
				try {
					// Each run takes the head of the queue; the worker runs again until the
					// queue is empty, so items queued while this request runs are sent too.
					synchronized (mEvalueList) {
						if (mEvalueList.size() > 0) {
							weeklyContentItem = mEvalueList.get(0);
							mEvalueList.remove(0);
						}
					}
					
					if (weeklyContentItem != null) {
						URL url = new URL("http://www.weekly-app.example/api.php?mod=evalue&type=weekly&eid=" + weeklyContentItem.getId());
						HttpURLConnection URLCon = (HttpURLConnection) url
								.openConnection();
						
						// The count is raised only on HTTP 200 and only if the item still belongs
						// to the current list; REFRESH_EVALUE then redraws the label.
						if (URLCon.getResponseCode() == 200 && listData.contains(weeklyContentItem)) {
							weeklyContentItem.setEvalue(weeklyContentItem.getEvalue() + 1);
							mHandler.sendEmptyMessage(REFRESH_EVALUE);
						}
						URLCon.disconnect();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (weeklyContentItem != null) {
					run();
				}
			}
		});
		mEvalueThread.start();
	}

	/**
	 * 分享当前显示的图片
	 */
	private void sharePicture() {
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("image/jpeg");
		int index = mViewPager.getCurrentItem();
		// Guards against a list not yet loaded or shorter than the current page index.
		if (listData != null && listData.size() > index) {
			WeeklyContentItem item = listData.get(index);
			String picUrl = item.getPicUrl();
			String name = ImageLoader.getNameFromUrl(ImageLoader.encodeUrl(picUrl));
			// Sharing happens only when the image is both in the cache and saved as a file under
			// the cache image folder; otherwise the tap does nothing.
			if (ImageManager.getBitmap(name) != null) {
				File file = new File(Constants.LOCAL_CACHE_URL + Constants.LOCAL_CACHE_URL_IMAGE
						+ name);
				boolean exist = file.exists();

				if (exist) {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					startActivity(Intent.createChooser(intent,
							getResources().getString(R.string.share_to)));
				}
			}
		}
	}

	/**
	 * 屏幕宽度
	 */
	int mDispalyWidth = 480;

	private Bitmap scaleBitmap(Bitmap bitmap) {
		Matrix matrix = new Matrix();

		float mScale = (float) mDispalyWidth / bitmap.getWidth();

		matrix.postScale(mScale, mScale);
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		return resizeBmp;
	}

	/**
	 * Called in onCreate before setContentView; replaces the 480 default with the real screen
	 * width.
	 */
	void setDisplayWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDispalyWidth = dm.widthPixels;
	}

	/**
	 * 跳转到查看更多的activity
	 */
	void showOrHideMenuSettings() {
		Intent intent = new Intent(WeeklyContentActivity.this,
				MoreActivity.class);
		startActivity(intent);
	}

}
