/*
 * Shows a four-tab news list and opens a detail screen for a tapped item. A tab tap goes to
 * setUpTabs, which marks that tab selected and calls getNews with the tab's URL. getNews empties
 * the current list and asks DataUtil to fetch, with this fragment as listener. onGetNews stores
 * the result and posts GET_LIST_DATA; the handler binds the list, then 500 ms later starts an
 * ImageLoader that is handed the same handler. listData is shared by the callback, the handler and
 * the item click listener.
 */
package com.lormelin;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormelin.adapter.NewsListAdapter;
import com.lormelin.model.NewsItem;
import com.lormelin.pull2refresh.VerticalPullToRefreshLayout;
import com.lormelin.util.DataUtil;
import com.lormelin.util.ImageLoader;
import com.lormelin.util.NewsTypeConstants;

import java.util.ArrayList;

public class NewsFragment  extends Fragment implements DataUtil.Listener {
	private ListView mListView;
	/**
	 * Null until the first onGetNews call, then replaced by each fetched list rather than
	 * refilled.
	 */
	private ArrayList<NewsItem> listData;
	private NewsListAdapter mAdapter;
	private VerticalPullToRefreshLayout mVerticalPullToRefreshLayout;
	
	private static final int GET_LIST_DATA = 0;
	private static final int REFRESH_LIST_FOR_IMAGE = 1;
	private static final int GET_LIST_IMAGE = 2;
	
	private TextView mMotorcycleType;
	private TextView mSpecialTopic;
	private TextView mHotspot;
	private TextView mInteraction;

	private View mView;
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_LIST_DATA:
				mAdapter.setData(listData);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// Image loading is deferred until half a second after the list is bound.
				mHandler.sendEmptyMessageDelayed(GET_LIST_IMAGE, 500);
				break;
			case REFRESH_LIST_FOR_IMAGE:
				// Only redraws existing rows; the list itself is not reloaded.
				mAdapter.notifyDataSetChanged();
				break;
			case GET_LIST_IMAGE:
				// A new loader is created for each request and given the handler so it can post
				// back to this fragment.
				ImageLoader il = new ImageLoader();
		    	il.startGettingImages(listData, mHandler);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		// Loaded once per view creation and shared by all four tab labels.
		final Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fzzyjt.ttf");
		mView = inflater.inflate(R.layout.news, container, false);
		
		mListView =  (ListView)mView.findViewById(R.id.lv);
		mMotorcycleType = (TextView)mView.findViewById(R.id.motorcycle_type);
        mSpecialTopic = (TextView)mView.findViewById(R.id.special_topic);
        mHotspot = (TextView)mView.findViewById(R.id.hotspot);
        mInteraction = (TextView)mView.findViewById(R.id.interaction);
        
        mMotorcycleType.setTypeface(face);
        mSpecialTopic.setTypeface(face);
        mHotspot.setTypeface(face);
        mInteraction.setTypeface(face);
        
        mMotorcycleType.setOnClickListener(mOnClickListener);
        mSpecialTopic.setOnClickListener(mOnClickListener);
        mHotspot.setOnClickListener(mOnClickListener);
        mInteraction.setOnClickListener(mOnClickListener);
        
		mAdapter = new NewsListAdapter(getActivity());
		// Must follow the adapter's creation, since the width is stored on the adapter.
		setDisplayWidth();
		mListView.setOnItemClickListener(mOnItemClickListener);	
		// Each view creation starts on the motorcycle type tab and fetches its news.
		setUpTabs(NewsTypeConstants.TAB_MOTORCYCLE_TYPE);
        
		return mView;
	}
	
	private void getNews(String url) {
		// Emptying the old list and notifying the adapter removes the previous tab's rows while
		// the new fetch is pending; skipped when nothing has loaded yet.
		if(listData!=null && listData.size()>0){
			listData.clear();
			mAdapter.notifyDataSetChanged();
		}
		
		DataUtil newsData = new DataUtil();
		// DataUtil reports back through onGetNews on this fragment.
		newsData.getNewsList(this, url);
	}

	@Override
	public void onGetNews(ArrayList<NewsItem> data) {
		listData = data;
		mHandler.sendEmptyMessage(GET_LIST_DATA);
	}
	
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.motorcycle_type:
				setUpTabs(NewsTypeConstants.TAB_MOTORCYCLE_TYPE);
				break;
			case R.id.special_topic:
				setUpTabs(NewsTypeConstants.TAB_SPECIAL_TOPIC);
				break;
			case R.id.hotspot:
				setUpTabs(NewsTypeConstants.TAB_HOTSPOT);
				break;
			case R.id.interaction:
				setUpTabs(NewsTypeConstants.TAB_INTERACTION);
				break;
			}
		}
	};
	
	/**
	 * Exactly one tab label is left selected, and the tabs differ only in the bid value of the
	 * URL. An unknown value falls back to the motorcycle type tab. Tapping the current tab again
	 * refetches its news.
	 */
	private void setUpTabs(int tab_num) {
		switch (tab_num) {
		case NewsTypeConstants.TAB_MOTORCYCLE_TYPE:
			mMotorcycleType.setSelected(true);
			mSpecialTopic.setSelected(false);
			mHotspot.setSelected(false);
			mInteraction.setSelected(false);
			getNews("http://www.portal.example/api.php?mod=json&bid=31");
			break;
		case NewsTypeConstants.TAB_SPECIAL_TOPIC:
			mMotorcycleType.setSelected(false);
			mSpecialTopic.setSelected(true);
			mHotspot.setSelected(false);
			mInteraction.setSelected(false);
			getNews("http://www.portal.example/api.php?mod=json&bid=32");
			break;
		case NewsTypeConstants.TAB_HOTSPOT:
			mMotorcycleType.setSelected(false);
			mSpecialTopic.setSelected(false);
			mHotspot.setSelected(true);
			mInteraction.setSelected(false);
			getNews("http://www.portal.example/api.php?mod=json&bid=30");
			break;
		case NewsTypeConstants.TAB_INTERACTION:
			mMotorcycleType.setSelected(false);
			mSpecialTopic.setSelected(false);
			mHotspot.setSelected(false);
			mInteraction.setSelected(true);
			getNews("http://www.portal.example/api.php?mod=json&bid=33");
			break;
		default: 
			mMotorcycleType.setSelected(true);
			mSpecialTopic.setSelected(false);
			mHotspot.setSelected(false);
			mInteraction.setSelected(false);
			getNews("http://www.portal.example/api.php?mod=json&bid=31");
			break;
		}
			
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes listData directly, so rows must match the list's order.
			NewsItem newsItem = listData.get(position);
			String title = newsItem.getTitle();
			String picUrl = newsItem.getPicUrl();
			String newsUrl = newsItem.getNewsUrl();
			String summary = newsItem.getSummary();
			String date = newsItem.getDate();
			int viewNum = newsItem.getViewNum();
			Intent intent = new Intent(getActivity(), NewsFromMainViewActivity.class);
			// These extra keys are the names the detail activity has to read.
			intent.putExtra("title", title);
			intent.putExtra("picUrl", picUrl);
			intent.putExtra("newsUrl", newsUrl);
			intent.putExtra("summary", summary);
			intent.putExtra("date", date);
			intent.putExtra("viewNum", viewNum);
					
			getActivity().startActivity(intent);
		}
	};
	
	
	void setDisplayWidth(){
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen width in pixels is passed to the adapter.
		mAdapter.setDisplayWidth(dm.widthPixels);
	}

}
