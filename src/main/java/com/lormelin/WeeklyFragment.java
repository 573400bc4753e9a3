/*
 * Shows a grid of weekly items in a fragment. Creating the view wires the adapter and click
 * listener, then asks DataUtil for the list; its callback stores the list and posts a message to
 * mHandler. The handler binds the list to the adapter and, half a second later, starts ImageLoader
 * with the same list and handler, while a refresh message redraws the grid. Tapping a cell opens
 * WeeklyContentActivity with that item's wid, title and picture URL.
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

import com.lormelin.adapter.WeekListAdapter;
import com.lormelin.model.WeeklyItem;
import com.lormelin.pull2refresh.VerticalPullToRefreshLayout;
import com.lormelin.util.DataUtil;
import com.lormelin.util.ImageLoader;

import java.util.ArrayList;

public class WeeklyFragment extends Fragment{
	private WeekListAdapter mAdapter;
	private GridView mgv;
	private ArrayList<WeeklyItem> listData;
	private VerticalPullToRefreshLayout mVerticalPullToRefreshLayout;
	
	/**
	 * Message codes for mHandler: the data callback posts GET_WEEKLY_LIST_DATA, and the handler
	 * posts GET_WEEKLY_LIST_IMAGE to itself after binding.
	 */
	private static final int GET_WEEKLY_LIST_DATA = 0;
	private static final int REFRESH_WEEKLY_LIST_FOR_IMAGE = 1;
	private static final int GET_WEEKLY_LIST_IMAGE = 2;

	private View mView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		mView = inflater.inflate(R.layout.weekly, container, false);
		mgv = (GridView) mView.findViewById(R.id.gv);
		mAdapter = new WeekListAdapter(getActivity());
		mgv.setAdapter(mAdapter);
		mgv.setOnItemClickListener(mOnItemClickListener);
		// The load starts only after the adapter and listener are set, because the callback's
		// message writes straight into mAdapter.
		getWeekly();
        return mView;
    }
	/**
	 * A Handler built with no Looper binds to the looper of the thread that constructs the
	 * fragment, so the messages posted from the data callback are handled there.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case GET_WEEKLY_LIST_DATA:
				mAdapter.setData(listData);
				// Setting the adapter again makes the grid rebind from the new data.
				mgv.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// Images are requested 500 ms after the first bind, with the same listData that
				// the adapter now shows.
				mHandler.sendEmptyMessageDelayed(GET_WEEKLY_LIST_IMAGE, 500);
				break;
			case REFRESH_WEEKLY_LIST_FOR_IMAGE:
				mAdapter.notifyDataSetChanged();
				break;
			case GET_WEEKLY_LIST_IMAGE:
				ImageLoader il = new ImageLoader();
				il.startGettingWeeklyImages(listData, mHandler);
				break;
			default:
				break;
			}
		}
		
	};
	
	DataUtil.WeeklyListener mWeeklyListener = new DataUtil.WeeklyListener() {
		@Override
		public void onGetNews(ArrayList<WeeklyItem> data) {
			// The whole list is replaced rather than appended, and the click listener reads this
			// same field.
			listData = data;
			mHandler.sendEmptyMessage(GET_WEEKLY_LIST_DATA);
		}
	};
	
	private void getWeekly() {
		DataUtil util = new DataUtil();
		util.getWeeklyList(mWeeklyListener);
	} 
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getActivity(), WeeklyContentActivity.class);
			// position indexes listData directly, so it relies on the adapter showing items in the
			// same order.
			intent.putExtra("wid", listData.get(position).getWid());
			intent.putExtra("title", listData.get(position).getTitle());
			intent.putExtra("pic", listData.get(position).getPicUrl());
			getActivity().startActivity(intent);
		}
	};
}
