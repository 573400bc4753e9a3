/*
 * Shows a paged list of Weibo statuses. Each fetch through DataUtil passes mMaxId, appends the
 * returned statuses to mStatusList and sets mMaxId to one below the last status id, so the next
 * "more" request continues from there. mCanGetMore is cleared when a request starts and set again
 * when the callback returns, which makes footer taps do nothing in between. The handler shows and
 * refreshes the list, then starts ImageLoader half a second later. Tapping a row stores that
 * status in Config and opens WeiboDetailActivity.
 */
package com.lormelin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormelin.adapter.WeiboListAdapter;
import com.lormelin.model.Status;
import com.lormelin.pull2refresh.VerticalPullToRefreshLayout;
import com.lormelin.util.Config;
import com.lormelin.util.DataUtil;
import com.lormelin.util.ImageLoader;

import java.util.ArrayList;

public class WeiboFragment extends Fragment{
	ListView mListView;
	private View mView;
	WeiboListAdapter mWeiboListAdapter;
	ArrayList<Status> mStatusList = new ArrayList<Status>();
	private View mMoreView;
	private LayoutInflater mInflater;
	private TextView mMoreTextView;
	/**
	 * "0" is passed for the first page and is replaced after every non-empty result.
	 */
	private String mMaxId="0";
	protected boolean mCanGetMore=true;//告诉我自己是否可以继续获取数据
	
	private VerticalPullToRefreshLayout mVerticalPullToRefreshLayout;
	
	protected static final int GET_STATUS_LIST_DATA = 0;
	protected static final int REFRESH_STATUS_LIST_FOR_IMAGE = 1;
	protected static final int GET_STATUS_LIST_IMAGE = 2;
	
	private WebView mWv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		mView = inflater.inflate(R.layout.weibo, container, false);
		mListView = (ListView) mView.findViewById(android.R.id.list);
		
		mWeiboListAdapter = new WeiboListAdapter(getActivity());
		
		mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMoreView = mInflater.inflate(R.layout.weibo_more_item, null);
		mMoreTextView = (TextView)mMoreView.findViewById(R.id.comment_more);
		mMoreTextView.setText("查看更多");
		
		// The footer is added before setAdapter, as older ListView versions require.
		mListView.addFooterView(mMoreView);
		
		mMoreTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCanGetMore) {
					getStatusList();
				}
			}
		});
		mListView.setAdapter(mWeiboListAdapter);
		
		mListView.setOnItemClickListener(mOnItemClickListener);

		getStatusList();
		
        return mView;
    }
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes mStatusList directly. WeiboDetailActivity and WeiboCommentActivity
			// then read this status back from Config.
			Config.setStatus(mStatusList.get(position));
			Intent intent = new Intent(getActivity(), WeiboDetailActivity.class);
			getActivity().startActivity(intent);
		}
	};
	
	Handler mHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case GET_STATUS_LIST_DATA:
				// The list is made visible once there is at least one status.
				if(mStatusList.size() > 0 && mListView.getVisibility() != View.VISIBLE)
					mListView.setVisibility(View.VISIBLE);
				mWeiboListAdapter.setData(mStatusList);
				mWeiboListAdapter.notifyDataSetChanged();
				// Images are requested 500 ms later for the whole accumulated list, not only the
				// new page.
				mHandler.sendEmptyMessageDelayed(GET_STATUS_LIST_IMAGE, 500);
				break;
			case REFRESH_STATUS_LIST_FOR_IMAGE:
				mWeiboListAdapter.notifyDataSetChanged();
				break;
			case GET_STATUS_LIST_IMAGE:
				ImageLoader il = new ImageLoader();
				il.startGettingStatusImages(mStatusList, mHandler);
				break;
			default:
				break;
			}

		}
	};
	
	DataUtil.StatusListener mStatusListener = new DataUtil.StatusListener() {
		@Override
		public void onGetStatus(ArrayList<Status> data) {
			if(data != null) {
				// New statuses are appended, so older pages stay at the top.
				mStatusList.addAll(data);
				if(mStatusList.size() > 0) {
					try {
						// The last status gives the next cursor. For example, an id of "3500" sets
						// mMaxId to "3499". An id that fails to parse leaves the previous cursor
						// unchanged.
						long maxId = Long.parseLong(mStatusList.get(mStatusList.size() - 1).getIdstr());
						maxId--;
						mMaxId = "" + maxId;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mCanGetMore = true;
				mHandler.sendEmptyMessage(GET_STATUS_LIST_DATA);
			} else {
				// A null result still re-enables the footer, so the user can tap again to retry.
				mCanGetMore = true;
			}	
		}	
	};
	
	private void getStatusList() {
		DataUtil util = new DataUtil();
		util.getStatusList(mStatusListener, mMaxId);
		// The flag is cleared after the request is issued, and the callback sets it back.
		mCanGetMore = false;
	}	
}
