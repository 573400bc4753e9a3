/*
 * Shows a full-screen pager of six help images, each page inflated from the same item layout with
 * a different drawable. `initView` fills the shared `views` list that `HelpAdapter` was built
 * with. It then posts a message instead of attaching the adapter directly, and `mHandler` sets the
 * adapter on the pager when that message is handled.
 */
package com.lormelin;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends Activity{
	private HelpAdapter mAdapter;
	private ViewPager mgv;
	/**
	 * Page views shown by the pager; filled only by `initView`, which clears it first so a
	 * repeated call cannot add duplicate pages.
	 */
	private List<View> views = new ArrayList<View>();
	
	private static final int GET_LIST_DATA = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before `setContentView`, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,  
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.help);
		
		initView();
	}
	
	
	private void initView(){
		// The adapter is constructed with the list before any page is added to it.
		mAdapter = new HelpAdapter(views);
		mgv = (ViewPager)findViewById(R.id.gv);
		
		views.clear();
		
		LayoutInflater inflater = getLayoutInflater();
		// 引入窗口配置文件
		View view1 = inflater.inflate(R.layout.help_list_item, null);
		// The holder is stored as the view's tag so the page's `ImageView` can later be reached
		// without another `findViewById`.
		ViewHolder holder = new ViewHolder(); 
		// 创建信息类
		holder.news_header_picture = (ImageView)view1.findViewById(R.id.news_header_picture);
		holder.news_header_picture.setImageResource(R.drawable.help_01);
		view1.setTag(holder);
		views.add(view1);
		
		// 引入窗口配置文件
		View view2 = inflater.inflate(R.layout.help_list_item, null);
		ViewHolder holder2 = new ViewHolder(); 
		// 创建信息类
		holder2.news_header_picture = (ImageView)view2.findViewById(R.id.news_header_picture);
		holder2.news_header_picture.setImageResource(R.drawable.help_02);
		view2.setTag(holder2);
		views.add(view2);
		
		// 引入窗口配置文件
		View view3 = inflater.inflate(R.layout.help_list_item, null);
		ViewHolder holder3 = new ViewHolder(); 
		// 创建信息类
		holder3.news_header_picture = (ImageView)view3.findViewById(R.id.news_header_picture);
		holder3.news_header_picture.setImageResource(R.drawable.help_03);
		view3.setTag(holder3);
		views.add(view3);
		
		// 引入窗口配置文件
		View view4 = inflater.inflate(R.layout.help_list_item, null);
		ViewHolder holder4 = new ViewHolder(); 
		// 创建信息类
		holder4.news_header_picture = (ImageView)view4.findViewById(R.id.news_header_picture);
		holder4.news_header_picture.setImageResource(R.drawable.help_04);
		view4.setTag(holder4);
		views.add(view4);
		
		// 引入窗口配置文件
		View view5 = inflater.inflate(R.layout.help_list_item, null);
		ViewHolder holder5 = new ViewHolder(); 
		// 创建信息类
		holder5.news_header_picture = (ImageView)view5.findViewById(R.id.news_header_picture);
		holder5.news_header_picture.setImageResource(R.drawable.help_05);
		view5.setTag(holder5);
		views.add(view5);
		
		
		// 引入窗口配置文件
		View view6 = inflater.inflate(R.layout.help_list_item, null);
		ViewHolder holder6 = new ViewHolder(); 
		// 创建信息类
		holder6.news_header_picture = (ImageView)view6.findViewById(R.id.news_header_picture);
		holder6.news_header_picture.setImageResource(R.drawable.help_06);
		view6.setTag(holder6);
		views.add(view6);
		
		// Attaching the adapter is deferred to a later main-thread message, so it runs after
		// `onCreate` has returned.
		mHandler.sendEmptyMessage(GET_LIST_DATA);
	}
	/**
	 * Created during activity construction, so it is bound to the main thread's looper and
	 * `handleMessage` can touch views.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case GET_LIST_DATA:
				mgv.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				
				
				break;
			}
		}
	};
	/**
	 * Holds the image view of one page; set as that page's tag.
	 */
	class ViewHolder{ 
    	public ImageView news_header_picture;
    }
}
