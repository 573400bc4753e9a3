/*
 * Displays an about screen: onCreate hides the title bar, applies a font loaded from assets to the
 * back button, and fills the version text from getVersion, which formats the installed versionName
 * into a string resource. The back button closes the activity through a shared click listener.
 * initView inflates six pages, each showing one help image, into the views list, then posts
 * GET_LIST_DATA so that mHandler binds the HelpAdapter to the ViewPager.
 */
package com.lormelin;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelin.adapter.HelpAdapter;

import java.util.ArrayList;
import java.util.List;

public class AboutUsActivity  extends Activity {

	private Button mBack;
	
	private TextView mVersion;
	
	private ViewPager mgv;
	
	private HelpAdapter mAdapter;
	
	private List<View> views = new ArrayList<View>();
	
	private static final int GET_LIST_DATA = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws when the
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// A new Typeface is built from the asset on every onCreate; it is applied only to the back
		// button.
		Typeface face=Typeface.createFromAsset(getAssets(), "fonts/fzzyjt.ttf");
		setContentView(R.layout.about_us);
		mBack = (Button) findViewById(R.id.back);
		mVersion = (TextView) findViewById(R.id.version);
		// mVersion must be looked up after setContentView, because findViewById searches the
		// inflated layout.
		mVersion.setText(getVersion());
		mBack.setTypeface(face);
		mBack.setOnClickListener(mOnClickListener);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			default:
				break;
			}
		}
	};

	
	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_LIST_DATA:
				// This step expects initView to have set mgv and mAdapter already; otherwise it
				// throws a NullPointerException.
				mgv.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
	
	private void initView() {
		// The adapter receives the same views list object, so clearing and refilling the list
		// below changes what it will show.
		mAdapter = new HelpAdapter(views);
		mgv = (ViewPager) findViewById(R.id.gv);
		views.clear();
		
		LayoutInflater layoutInflater = getLayoutInflater();
		View v = null;
		ViewHolder holder = null;
		
		v = layoutInflater.inflate(R.layout.help_list_item, null);
		holder = new ViewHolder();
		holder.news_header_picture = (ImageView) v.findViewById(R.id.news_header_picture);
		holder.news_header_picture.setImageResource(R.drawable.help_01);
		// The ViewHolder in the tag gives later code the ImageView without calling findViewById
		// again.
		v.setTag(holder);
		views.add(v);
		
		v = layoutInflater.inflate(R.layout.help_list_item, null);
		holder = new ViewHolder();
		holder.news_header_picture = (ImageView) v.findViewById(R.id.news_header_picture);
		holder.news_header_picture.setImageResource(R.drawable.help_02);
		v.setTag(holder);
		views.add(v);
		
		v = layoutInflater.inflate(R.layout.help_list_item, null);
		holder = new ViewHolder();
		holder.news_header_picture = (ImageView) v.findViewById(R.id.news_header_picture);
		holder.news_header_picture.setImageResource(R.drawable.help_03);
		v.setTag(holder);
		views.add(v);
		
		v = layoutInflater.inflate(R.layout.help_list_item, null);
		holder = new ViewHolder();
		holder.news_header_picture = (ImageView) v.findViewById(R.id.news_header_picture);
		holder.news_header_picture.setImageResource(R.drawable.help_04);
		v.setTag(holder);
		views.add(v);
		
		v = layoutInflater.inflate(R.layout.help_list_item, null);
		holder = new ViewHolder();
		holder.news_header_picture = (ImageView) v.findViewById(R.id.news_header_picture);
		holder.news_header_picture.setImageResource(R.drawable.help_05);
		v.setTag(holder);
		views.add(v);
		
		v = layoutInflater.inflate(R.layout.help_list_item, null);
		holder = new ViewHolder();
		holder.news_header_picture = (ImageView) v.findViewById(R.id.news_header_picture);
		holder.news_header_picture.setImageResource(R.drawable.help_06);
		v.setTag(holder);
		views.add(v);
		
		// Binding is posted rather than done inline, so the pager gets its adapter only after all
		// six pages are in the list.
		mHandler.sendEmptyMessage(GET_LIST_DATA);
	}
	
	public String getVersion() {
        try {
        	PackageManager manager = getPackageManager();
            // getPackageInfo throws NameNotFoundException if the package is not found, which sends
            // control to the fallback below.
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            // about_us_version is used as a format string, and the versionName fills its
            // placeholder; a versionName of "2.3" is inserted as "2.3".
            return String.format(getString(R.string.about_us_version), version);
        } catch (Exception e) {
        	e.printStackTrace();
            // On any exception the text still appears, formatted with "1.1" in place of the real
            // version.
            return String.format(getString(R.string.about_us_version), "1.1");
        }
    }
	
	class ViewHolder {
        public ImageView news_header_picture;
    }
}
