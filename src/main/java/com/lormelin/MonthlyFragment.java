/*
 * Lists the monthly issues in a grid. The view asks DataUtil for the issues; the listener stores
 * them and posts GET_LIST_DATA. The handler fills the adapter and starts image loading 500 ms
 * later, and the loader posts REFRESH_LIST_FOR_IMAGE as images arrive. Tapping an issue opens
 * MonthlyContentActivity with its mid and view count.
 */
package com.lormelin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lormelin.adapter.MonthListAdapter;
import com.lormelin.model.MonthlyItem;
import com.lormelin.pull2refresh.VerticalPullToRefreshLayout;
import com.lormelin.util.DataUtil;
import com.lormelin.util.ImageLoader;

import java.util.ArrayList;

public class MonthlyFragment extends Fragment{
	private MonthListAdapter mAdapter;
	private GridView mgv;
	private VerticalPullToRefreshLayout mVerticalPullToRefreshLayout;
	private View mView;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedState) {
		// A fresh request is made each time the view is created, so returning to this fragment
		// reloads the list.
		mView = inflater.inflate(R.layout.monthly, container, false);
		mgv = (GridView) mView.findViewById(R.id.gv);
		mAdapter = new MonthListAdapter(getActivity());
		mgv.setAdapter(mAdapter);
		mgv.setOnItemClickListener(mOnItemClickListener);
		getMonthly();
        return mView;
    }
	
	private void getMonthly() {
		DataUtil util = new DataUtil();
		util.getMonthlyList(mMonthlyListener);
	}
	
	/**
	 * Message codes shared by the data listener, this handler and the image loader.
	 */
	private static final int GET_LIST_DATA = 0;
	private static final int REFRESH_LIST_FOR_IMAGE = 1;
	private static final int GET_LIST_IMAGE = 2;
	private ArrayList<MonthlyItem> listData;
	
	/**
	 * Created on the main thread, so grid updates run there even when posted from other threads.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case GET_LIST_DATA:
				mAdapter.setData(listData);
				mgv.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// Cover images load 500 ms after the grid is filled. The loader posts
				// REFRESH_LIST_FOR_IMAGE to redraw the grid as images arrive.
				mHandler.sendEmptyMessageDelayed(GET_LIST_IMAGE, 500);
				break;
			case REFRESH_LIST_FOR_IMAGE:
				mAdapter.notifyDataSetChanged();
				break;
			case GET_LIST_IMAGE:
				ImageLoader mImageLoader = new ImageLoader();
				// A new loader is made for each request and given the same list the adapter shows.
				mImageLoader.startGettingMonthlyImages(listData,mHandler);
				break;
	    	}
	    }
	};
	
	/**
	 * Only stores the list and posts a message; the grid is touched only inside the handler.
	 */
	DataUtil.MonthlyListener mMonthlyListener= new DataUtil.MonthlyListener() {
		@Override
		public void onGetNews(ArrayList<MonthlyItem> data) {
			listData = data;
			mHandler.sendEmptyMessage(GET_LIST_DATA);
		}
	};
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The extra names must match what MonthlyContentActivity reads: mid and view_num.
			Intent intent = new Intent(getActivity(),MonthlyContentActivity.class);
			intent.putExtra("mid", listData.get(position).getMid());
			intent.putExtra("view_num", listData.get(position).getViewNum());
			getActivity().startActivity(intent);
		}
	};
 
}
