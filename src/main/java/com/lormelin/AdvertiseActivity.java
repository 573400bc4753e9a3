/*
 * Acts as a full-screen entry screen. On first launch it shows six guide pages, the last of which
 * opens BeforeMainActivity when tapped, and records that the guide was shown. On later launches it
 * shows one page with the advert image from Config, or jumps straight to BeforeMainActivity when
 * there is no advert or no bitmap for it. If the activity is not finishing, DataUtil is then asked
 * for a fresh advert list. The listener appends that list to listData and posts GET_LIST_DATA_2,
 * which redraws the pages and, 500 ms later, starts ImageLoader. All changes to views, listData
 * and the adapter go through mHandler.
 */
package com.lormelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lormelin.adapter.HelpAdapter;
import com.lormelin.model.Advertise;
import com.lormelin.util.Config;
import com.lormelin.util.DataUtil;
import com.lormelin.util.ImageLoader;
import com.lormelin.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class AdvertiseActivity extends Activity {
	
	private ViewPager mgv;
	
	private HelpAdapter mAdapter;
	
	private List<View> views = new ArrayList<View>();
	
	/**
	 * Adverts only ever get appended here, by mAdvertiseListener; refreshViews reads them by
	 * index.
	 */
	private List<Advertise> listData = new ArrayList<Advertise>();
	
	/**
	 * These codes are the msg.what values that mHandler dispatches on.
	 */
	private static final int GET_LIST_DATA = 0;
	private static final int REFRESH_LIST_FOR_IMAGE = 1;
	private static final int GET_LIST_IMAGE = 2;
	private static final int GET_LIST_DATA_2 = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 // FLAG_FULLSCREEN and the no-title feature are both set before setContentView, so the
		 // first frame already has no status bar or title.
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.help);
		if(Config.isFirstShow(getApplicationContext())) {
			initView();
			// The flag is set only after the guide has been built, so the next launch takes the
			// advert path instead.
			Config.setFirstShow(getApplicationContext());
		} else {
			initView2();
			// A screen that has already gone home fetches no adverts.
			if (!isFinishing()) {
				getAdvertise();
			}
		}
		
	}
	
	/**
	 * Needs a stored advert with a picture URL and a bitmap for that URL; if any of these is
	 * missing it opens BeforeMainActivity and finishes without showing a page.
	 */
	private void initView2() {
		if(Config.getAdertise() != null && Config.getAdertise().getPicUrl() != null) {
			mAdapter = new HelpAdapter(views);
			mgv = (ViewPager) findViewById(R.id.gv);
			views.clear();
			
			LayoutInflater layoutInflater = getLayoutInflater();
			View v = null;
			ViewHolder holder = null;
			v = layoutInflater.inflate(R.layout.first_help_list_item, null);
			holder = new ViewHolder();
			holder.news_header_picture = (ImageView) v.findViewById(R.id.news_header_picture);
			// Tapping the single advert page moves on to BeforeMainActivity and removes this
			// screen from the back stack.
			holder.news_header_picture.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AdvertiseActivity.this,BeforeMainActivity.class);
					startActivity(intent);
					finish();
				}
			});
			// A null bitmap for the advert URL is treated the same as having no advert.
			Bitmap bitmap = ImageManager.getBitmap(Config.getAdertise().getPicUrl());
			if(bitmap != null) {
				holder.news_header_picture.setImageBitmap(bitmap);
				v.setTag(holder);
				views.add(v);
				
				// The one-page list is bound to the pager through mHandler, as in initView.
				mHandler.sendEmptyMessage(GET_LIST_DATA);
			} else {
				Intent intent = new Intent(this,BeforeMainActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			Intent intent = new Intent(this,BeforeMainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	private DataUtil.AdvertiseListener mAdvertiseListener = new DataUtil.AdvertiseListener() {
		
		@Override
		public void onGetAdvertise(ArrayList<Advertise> data) {
			// Whatever thread calls back here, the view work is handed to mHandler instead of
			// being done in the callback; a null list would throw in addAll.
			listData.addAll(data);
			mHandler.sendEmptyMessage(GET_LIST_DATA_2);
		}
	};
	
	private void getAdvertise() {
		// A new DataUtil is created for each request, and results come back only through
		// mAdvertiseListener.
		DataUtil util = new DataUtil();
		util.getAdvertiseList(mAdvertiseListener);
	}
	
	
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_LIST_DATA:
				mgv.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			case REFRESH_LIST_FOR_IMAGE:
				refreshViews();
				mAdapter.notifyDataSetChanged();
				
				break;
			case GET_LIST_IMAGE:
				// Each GET_LIST_IMAGE message creates its own ImageLoader and gives it listData
				// and mHandler.
				ImageLoader il = new ImageLoader();
				il.startGettingAdertiseImages(listData, mHandler);
				break;
			case GET_LIST_DATA_2:
				refreshViews();
				mAdapter.notifyDataSetChanged();
				// The image fetch starts 500 ms after the first redraw, so adverts first appear
				// with whatever bitmaps ImageManager already returns.
				mHandler.sendEmptyMessageDelayed(GET_LIST_IMAGE, 500);
			}
		};
	};
	
	/**
	 * Builds the six first-launch guide pages; only the sixth page has a click listener, so the
	 * user must page to the end to leave.
	 */
	private void initView() {
		mAdapter = new HelpAdapter(views);
		mgv = (ViewPager) findViewById(R.id.gv);
		views.clear();
		
		LayoutInflater layoutInflater = getLayoutInflater();
		View v = null;
		ViewHolder holder = null;
		
		v = layoutInflater.inflate(R.layout.first_help_list_item, null);
		holder = new ViewHolder();
		holder.news_header_picture = (ImageView) v.findViewById(R.id.news_header_picture);
		holder.news_header_picture.setImageResource(R.drawable.help_01);
		v.setTag(holder);
		views.add(v);
		
		v = layoutInflater.inflate(R.layout.first_help_list_item, null);
		holder = new ViewHolder();
		holder.news_header_picture = (ImageView) v.findViewById(R.id.news_header_picture);
		holder.news_header_picture.setImageResource(R.drawable.help_02);
		v.setTag(holder);
		views.add(v);
		
		v = layoutInflater.inflate(R.layout.first_help_list_item, null);
		holder = new ViewHolder();
		holder.news_header_picture = (ImageView) v.findViewById(R.id.news_header_picture);
		holder.news_header_picture.setImageResource(R.drawable.help_03);
		v.setTag(holder);
		views.add(v);
		
		v = layoutInflater.inflate(R.layout.first_help_list_item, null);
		holder = new ViewHolder();
		holder.news_header_picture = (ImageView) v.findViewById(R.id.news_header_picture);
		holder.news_header_picture.setImageResource(R.drawable.help_04);
		v.setTag(holder);
		views.add(v);
		
		v = layoutInflater.inflate(R.layout.first_help_list_item, null);
		holder = new ViewHolder();
		holder.news_header_picture = (ImageView) v.findViewById(R.id.news_header_picture);
		holder.news_header_picture.setImageResource(R.drawable.help_05);
		v.setTag(holder);
		views.add(v);
		
		v = layoutInflater.inflate(R.layout.first_help_list_item, null);
		holder = new ViewHolder();
		holder.news_header_picture = (ImageView) v.findViewById(R.id.news_header_picture);
		holder.news_header_picture.setImageResource(R.drawable.help_06);
		// The last guide page is the exit: tapping it opens BeforeMainActivity and finishes this
		// activity.
		holder.news_header_picture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdvertiseActivity.this,BeforeMainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		v.setTag(holder);
		views.add(v);
		
		mHandler.sendEmptyMessage(GET_LIST_DATA);
	}
	
	class ViewHolder {
        public ImageView news_header_picture;
    }
	
	/**
	 * Pairs advert i with page i for the smaller of the two list sizes, and never adds or removes
	 * pages. With 3 adverts and the single advert page, only advert 0 is drawn. With 1 advert and
	 * 6 guide pages, only page 0 changes.
	 */
	protected void refreshViews() {
		// With no adverts, the pages keep their current images.
		if (listData.size() == 0) {
			return;
		}
		// The two loops differ only in their bound, so no index runs past either list.
		if(listData.size() > views.size()){
			for (int i = 0; i < views.size(); i++) {
				Advertise advertise = listData.get(i);
		        View v = views.get(i);

		        // The page's tag must be the ViewHolder set when the page was built; a view
		        // without one would fail here.
		        ViewHolder holder = (ViewHolder) v.getTag();

		        
		        // If no bitmap exists for the URL yet, the page shows the default advert drawable
		        // until a later refresh.
		        Bitmap bitmap = ImageManager.getBitmap(advertise.getPicUrl());
		        if (bitmap != null) {
		            holder.news_header_picture.setImageBitmap(bitmap);
		        } else {
		            holder.news_header_picture.setImageResource(R.drawable.adertise_default);// 占位图
		        }
		    }
		}else{
			for (int i = 0; i < listData.size(); i++) {
				Advertise advertise = listData.get(i);
			    View v = views.get(i);

			    ViewHolder holder = (ViewHolder) v.getTag();

			    
			    Bitmap bitmap = ImageManager.getBitmap(advertise.getPicUrl());
			    if (bitmap != null) {
			        holder.news_header_picture.setImageBitmap(bitmap);
			    } else {
			        holder.news_header_picture.setImageResource(R.drawable.adertise_default);// 占位图
			    }

			}
		}
	}
}
