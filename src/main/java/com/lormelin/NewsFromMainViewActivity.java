/*
 * Displays one news article in a WebView, with a toolbar that shares its link, saves it to
 * favorites, toggles day/night reading mode, or opens MoreActivity. onCreate copies the launching
 * intent's extras into a NewsItem and loads the article address. When a page finishes loading,
 * code 100 goes to the activity's mHandler, which applies the stored read mode through page
 * scripts. Long-pressed images are downloaded by ImageLoader, which reports through that handler.
 * With no page history left, the toolbar back button closes the activity and reopens MainActivity
 * on its news tab.
 */
package com.lormelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import com.lormelin.util.MainActivityConstants;
import com.lormelin.widget.ModeWebView;

public class NewsFromMainViewActivity extends Activity {
	private Button mBack;
	private ImageView mNews;
	private ImageView mWeeklyMagazine;
	private ImageView mMonthlyMagazine;
	private ImageView mTwitter;
	private ModeWebView mWv;
	/**
	 * Site prefix joined with the newsUrl extra; this is the page loaded at start and the text
	 * shared by shareNewUrl.
	 */
	private String mNewsUrl;
	/**
	 * Built from intent extras in onCreate and handed to FavoriteDao when the user saves the
	 * article.
	 */
	NewsItem mNewsItem = new NewsItem();
	@Override
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Typeface read from the app's assets and applied only to the back button.
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/fzzyjt.ttf");
		
		setContentView(R.layout.news_view);
		
		// Create an inline WebView for displaying the web page.
		mWv = (ModeWebView) findViewById(R.id.wv);
		
		mNews = (ImageView) findViewById(R.id.radio_news);
		mWeeklyMagazine = (ImageView) findViewById(R.id.radio_week);
		mMonthlyMagazine = (ImageView) findViewById(R.id.radio_month);
		mTwitter = (ImageView) findViewById(R.id.radio_weibo);
		mBack = (Button) findViewById(R.id.back);
		mBack.setTypeface(tf);
		mNews.setOnClickListener(mOnClickListener);
		mWeeklyMagazine.setOnClickListener(mOnClickListener);
		mMonthlyMagazine.setOnClickListener(mOnClickListener);
		mTwitter.setOnClickListener(mOnClickListener);
		mBack.setOnClickListener(mOnClickListener);
		// Enable javascript so the page's read mode functions can be called.
		WebSettings webSettings = mWv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWv.setWebViewClient(new WebViewClient() {
		    @Override
			public void onPageFinished(WebView view, String url) {
		    	super.onPageFinished(view, url);
		    	// Posts code 100 to the activity's mHandler 100 ms after each page load, so every
		    	// page shown, including those reached through links, gets the stored day or night
		    	// script.
		    	mHandler.sendEmptyMessageDelayed(100,100);
		    }
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
		    	// Keeps link navigation inside this view: returning true tells WebView the app
		    	// loaded the URL itself, and the visited pages form the history used by back.
		    	view.loadUrl(url);
		    	return true;
		    }
		    
		});
		mWv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				
				// Long press on an image downloads it.
				WebView.HitTestResult result = mWv.getHitTestResult();
				// Only image hits carry an image URL in getExtra(), so other long presses do
				// nothing. ImageLoader reports back through mHandler with a SAVE_IMAGE code.
				if( result.getType() == WebView.HitTestResult.IMAGE_TYPE || 
					result.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE ||
					result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE ) 
				{
					ImageLoader il = new ImageLoader();
					il.startDownloadImage(result.getExtra().toString(), mHandler);
				}
			}});
		
        
		mNewsItem.setTitle(getIntent().getStringExtra("title"));
		mNewsItem.setPicUrl(getIntent().getStringExtra("picUrl"));
		mNewsItem.setNewsUrl(getIntent().getStringExtra("newsUrl"));
		mNewsItem.setSummary(getIntent().getStringExtra("summary"));
		mNewsItem.setDate(getIntent().getStringExtra("date"));
		// viewNum falls back to 0 when the extra is absent, and absent string extras leave the
		// matching fields null.
		mNewsItem.setViewNum(getIntent().getIntExtra("viewNum",0));
		// If the newsUrl extra is absent, concatenation appends the text null to the prefix.
		mNewsUrl = "http://www.i-motor.com.cn/"+getIntent().getStringExtra("newsUrl");
		mWv.loadUrl(mNewsUrl);
	}

	/**
	 * Writes the opposite mode and sends code 100 at once, so the current page is restyled without
	 * a reload. A stored value matching neither constant is left unchanged, and the handler then
	 * runs the night script because it only checks for DAY_MODE.
	 */
	protected void setReadMode() {
		// Toggle between day (0) and night (1) mode.
		switch(Config.getReadMode(this.getApplicationContext()))
		{
		case Constants.DAY_MODE:
			Config.setReadMode(this.getApplicationContext(), Constants.NIGHT_MODE);
			break;
		case Constants.NIGHT_MODE:
			Config.setReadMode(this.getApplicationContext(), Constants.DAY_MODE);
			break;
		}
		mHandler.sendEmptyMessage(100);
		
	}

	@Override
	public void onBackPressed() {
		// Back first moves through pages visited inside the view; the activity closes only when
		// the view has no earlier page.
		if(mWv.canGoBack())
		{
			mWv.goBack();
		}
		else
		{
			super.onBackPressed();
		}
		
	}
	 /**
	  * Toolbar taps: radio_news shares the link, radio_week saves the article, radio_month toggles
	  * read mode, radio_weibo opens MoreActivity, and back goes to the previous page or leaves.
	  */
	 View.OnClickListener mOnClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
        	 Intent intent = new Intent(NewsFromMainViewActivity.this,MainActivity.class);
        	 switch(v.getId())
        	 {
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
	            	 if(mWv.canGoBack())
	            	 {
	            		 mWv.goBack();
	            	 }
	            	 else
	            	 {
	            		 finish();
	                	 // With no page history left, the activity finishes and starts
	                	 // MainActivity with the tab extra set to TAB_NEWS, so that screen opens
	                	 // on that tab.
	                	 intent.putExtra(MainActivityConstants.TAB_EXTRA_NAME, MainActivityConstants.TAB_NEWS);
	            		 startActivity(intent);
	            		 
	            	 }
	                 break;
        	 }
         }
     };
     /**
      * Sends the page address as plain text through a chooser, letting the user pick the target
      * app.
      */
     private void shareNewUrl()
     {
    	 Intent intent = new Intent(Intent.ACTION_SEND);  
    	 intent.setType("text/plain");  
    	 intent.putExtra(Intent.EXTRA_TEXT, mNewsUrl);   
    	 startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_to)));  
     }
     void showOrHideMenuSettings()
     {
     	Intent intent = new Intent(NewsFromMainViewActivity.this, MoreActivity.class);
     	startActivity(intent);
     }
     void collectNewsItem()
     {
    	 // Saves the NewsItem filled in onCreate; whether duplicates are allowed depends on
    	 // FavoriteDao.
    	 FavoriteDao.getFavoriteDao(this).addNewsItem(mNewsItem);
     }
     /**
      * Animates a bottom menu by moving its bottom margin one step at a time, with the next step
      * scheduled through its own handler codes 0 to 3. Its three setters must be called before
      * showing or hiding.
      */
     class MenuSettingsAnimation
     {
     	 FrameLayout mMenuSettings;
     	 LinearLayout mMenuSettingsMoreLayout;
     	 View mMenuSettingsBlurView;
     	 /**
     	  * Stays -1 until showMenuSettings first reads the layout height. That height gives the
     	  * step size, height/100, and the hidden position, a margin of minus the height.
     	  */
     	 int mMenuSettingsMoreLayoutHeight = -1;
         void setMenuSettings(FrameLayout menuSettings)
         {
         	mMenuSettings = menuSettings;
         }
         void setMenuSettingsMoreLayout(LinearLayout menuSettingsMoreLayout)
         {
         	mMenuSettingsMoreLayout = menuSettingsMoreLayout;
         }
         void setMenuSettingsBlurView(View menuSettingsBlurView)
         {
             mMenuSettingsBlurView = menuSettingsBlurView;        	 
         }
         void showOrHideMenuSettings()
         {
         	if(mMenuSettings.getVisibility()== View.VISIBLE)
         	{
         		mMenuSettings.setVisibility(View.GONE);
         	}
         	else
         	{
         		mMenuSettings.setVisibility(View.VISIBLE);
         	}
         }
         void showMenuSettings()
         {
         	if(mMenuSettingsMoreLayoutHeight==-1)
         	{
         		mMenuSettingsMoreLayoutHeight = mMenuSettingsMoreLayout.getHeight();
         	}
         	if(mMenuSettings.getVisibility()!= View.VISIBLE)
         	{
         		mMenuSettings.setVisibility(View.VISIBLE);
         	}
         	setMenuSettingsLayoutParamToShow();
         	
         }
         void hideMenuSettingsMoreLayout()
         {
         	setMenuSettingsLayoutParamToHide();
         }
         void hideMenuSettings()
         {
         	if(mMenuSettings.getVisibility()== View.VISIBLE)
         	{
         		mMenuSettings.setVisibility(View.GONE);
         	}
         }
         void showMenuSettingsBlurView()
         {
         	if(mMenuSettingsBlurView.getVisibility()!=View.VISIBLE)
         	{
         		mMenuSettingsBlurView.setVisibility(View.VISIBLE);
         		
         	}
         	
         }
         void hideMenuSettingsBlurView()
         {
         	if(mMenuSettingsBlurView.getVisibility()==View.VISIBLE)
         	{
         		mMenuSettingsBlurView.setVisibility(View.GONE);
         		
         	}
         }
         // Slides the layout in by a hundredth of its height per step.
         void setMenuSettingsLayoutParamToShow()
     	{
     		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mMenuSettingsMoreLayout.getLayoutParams();
     		// If the margin is already below minus the height, the layout restarts one step above
     		// fully hidden. For height 800 the step is 8, so -900 becomes -792 and -792 becomes
     		// -784.
     		if(mlp.bottomMargin+mMenuSettingsMoreLayoutHeight<0)
     		{
     			mlp.bottomMargin = mMenuSettingsMoreLayoutHeight/100-mMenuSettingsMoreLayoutHeight;
     		}
     		else
     		{
     			mlp.bottomMargin += mMenuSettingsMoreLayoutHeight/100;
     		}
     		// Once the margin passes 0 it is clamped there and code 1 shows the blur view.
     		// Otherwise code 0 schedules the next step in 100 ms.
     		if(mlp.bottomMargin>0)
     		{
     			mlp.bottomMargin = 0;
     			mHandler.sendEmptyMessage(1);
     			
     		}
     		else
     		{
     			mHandler.sendEmptyMessageDelayed(0, 100);
     			
     		}
     	}
     	// Slides the layout out by a hundredth of its height per step.
     	void setMenuSettingsLayoutParamToHide()
     	{
     		
     		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mMenuSettingsMoreLayout.getLayoutParams();
     		// Lowers the margin by one step. For height 800, starting from 0, step 101 gives -808,
     		// the first margin where margin plus height drops below zero.
     		mlp.bottomMargin -= mMenuSettingsMoreLayoutHeight/100;
     		// Code 3 ends the slide by hiding the blur view and the menu; before that, code 2
     		// schedules another step after 100 ms.
     		if(mlp.bottomMargin+mMenuSettingsMoreLayoutHeight<0)
     		{
     			mHandler.sendEmptyMessage(3);
     			
     		}
     		else
     		{
     			mHandler.sendEmptyMessageDelayed(2, 100);
     		}
     	}

        
        
    	 
         /**
          * This inner handler shadows the activity's mHandler, keeping animation codes 0–3
          * separate from code 100 and the SAVE_IMAGE codes.
          */
         Handler mHandler = new Handler()
         {
         	@Override
         	public void handleMessage(Message msg) {
         	   switch(msg.what)
         	   {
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
     View.OnClickListener mOnClickMenuSettingsListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
                  switch(v.getId())
                  {
                	  default:
                		  break;
                  }
         }
     };
     
     Handler mHandler = new Handler(){
     	@Override
     	public void handleMessage(Message msg) {
     		super.handleMessage(msg);
     		switch(msg.what)
     		{
     		case 100:
     			// Apply the current read mode to the loaded page.
     			if(Config.getReadMode(getApplicationContext())==Constants.DAY_MODE)
     			{
     				mWv.loadUrl("javascript: day_mode()");
     			}
     			else
     			{
     				mWv.loadUrl("javascript: night_mode()");
     			}
     			// Runs only after the day or night script has been queued, on both the page-load
     			// path and the setReadMode path.
     			mWv.setCanShow(true);
     			break;
     		case ImageSave.SAVE_IMAGE_FAIL:
     			Toast.makeText(getApplicationContext(), R.string.download_fail, Toast.LENGTH_SHORT).show();
     			break;

     		case ImageSave.SAVE_IMAGE_SUCCESS:
     			// The success message carries a String object, which is appended to the localized
     			// success text before the toast is shown.
     			String diretory = (String) msg.obj;
     			diretory = getResources().getString(R.string.download_success)+diretory;
     			Toast.makeText(getApplicationContext(), diretory, Toast.LENGTH_SHORT).show();
     			break;
     		case ImageSave.SAVE_IMAGE_EXIST:
     			Toast.makeText(getApplicationContext(), R.string.download_exist, Toast.LENGTH_SHORT).show();
     	}
     }};
	
	
}
