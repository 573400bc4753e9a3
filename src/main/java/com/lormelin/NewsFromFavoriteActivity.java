/*
 * Displays one news article in a WebView, with a toolbar that shares its link, saves it to
 * favorites, toggles day/night reading mode, or opens MoreActivity. onCreate copies the launching
 * intent's extras into a NewsItem and loads the article address. Each finished page load posts
 * code 100 to the activity's mHandler, which runs the page's day or night script for the stored
 * mode. A long press on an image starts an ImageLoader download whose result codes return to that
 * same handler as toasts. Both back paths walk the WebView history before closing the activity.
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
import com.lormelin.widget.ModeWebView;

public class NewsFromFavoriteActivity extends Activity {
	private Button mBack;
	private ImageView mNews;
	private ImageView mWeeklyMagazine;
	private ImageView mMonthlyMagazine;
	private ImageView mTwitter;
	private ModeWebView mWv;
	/**
	 * Full page address, built from a fixed site prefix plus the newsUrl extra; it is both the
	 * page loaded in onCreate and the text sent by shareNewUrl.
	 */
	private String mNewsUrl;
	/**
	 * Filled from the launching intent's extras in onCreate and passed as is to FavoriteDao when
	 * the user saves the article.
	 */
	NewsItem mNewsItem = new NewsItem();
	@Override
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
		// Must run before setContentView, because Android rejects window features requested after
		// the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Typeface loaded from the app's assets; only the back button is given it.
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
		    	// Code 100 reaches the activity's mHandler below, which runs the script for the
		    	// stored read mode. Posting it here reapplies the mode after every page load,
		    	// including pages reached through links.
		    	mHandler.sendEmptyMessageDelayed(100,100);
		    }
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
		    	// Loads every link in this same view and returns true to tell WebView the app
		    	// handled it. Navigation therefore stays in-app and builds the history that both
		    	// back handlers step through.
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
				// Only image hits have an image URL in getExtra(); other hit types, such as plain
				// links or text, fall through and show no menu. Download results come back to
				// mHandler as the SAVE_IMAGE messages.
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
		// A missing viewNum extra defaults to 0, and missing string extras leave the matching
		// NewsItem fields null.
		mNewsItem.setViewNum(getIntent().getIntExtra("viewNum",0));
		// String concatenation turns a missing newsUrl extra into the literal text null after the
		// prefix.
		mNewsUrl = "http://www.i-motor.com.cn/"+getIntent().getStringExtra("newsUrl");
		mWv.loadUrl(mNewsUrl);
	}

	/**
	 * Flips the stored mode, then sends code 100 with no delay so the page already on screen is
	 * restyled at once. If the stored value matches neither constant, nothing is written and the
	 * handler still reapplies a mode, treating anything other than DAY_MODE as night.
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
		// Steps back through the page history first, and closes the activity only when no earlier
		// page remains.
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
	  * Routes toolbar taps: radio_news shares the link, radio_week saves to favorites, radio_month
	  * toggles read mode, radio_weibo opens MoreActivity, and back walks the page history before
	  * finishing.
	  */
	 View.OnClickListener mOnClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
        	 Intent intent = new Intent(NewsFromFavoriteActivity.this,MainActivity.class);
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
	            	 }
	                 break;
        	 }
         }
     };
     /**
      * Wraps the page address in a plain-text send intent and shows a chooser, so the user picks
      * the receiving app.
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
     	Intent intent = new Intent(NewsFromFavoriteActivity.this, MoreActivity.class);
     	startActivity(intent);
     }
     void collectNewsItem()
     {
    	 // Stores the NewsItem built in onCreate; how a repeated save is treated is decided by
    	 // FavoriteDao.
    	 FavoriteDao.getFavoriteDao(this).addNewsItem(mNewsItem);
     }
     /**
      * Slides a bottom menu layout in and out by changing its bottom margin in steps, pacing each
      * step through its own mHandler with codes 0 to 3. The three setters must supply the views
      * before any show or hide call.
      */
     class MenuSettingsAnimation
     {
     	 FrameLayout mMenuSettings;
     	 LinearLayout mMenuSettingsMoreLayout;
     	 View mMenuSettingsBlurView;
     	 /**
     	  * -1 means not yet measured. showMenuSettings reads the layout height once, and that
     	  * height sets both the step size (height/100) and the fully hidden margin (minus the
     	  * height).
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
     		// A margin below minus the height means the layout sits past its hidden position, so
     		// it restarts one step above that position. With height 500 the step is 5: a margin of
     		// -600 becomes -495, and a margin of -495 becomes -490.
     		if(mlp.bottomMargin+mMenuSettingsMoreLayoutHeight<0)
     		{
     			mlp.bottomMargin = mMenuSettingsMoreLayoutHeight/100-mMenuSettingsMoreLayoutHeight;
     		}
     		else
     		{
     			mlp.bottomMargin += mMenuSettingsMoreLayoutHeight/100;
     		}
     		// Passing 0 means fully shown: the margin is clamped to 0 and code 1 reveals the blur
     		// view. Otherwise code 0 repeats this step after 100 ms.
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
     		// Each step lowers the margin by height/100. With height 500, starting from 0, the
     		// 101st step reaches -505, the first value where margin plus height is negative.
     		mlp.bottomMargin -= mMenuSettingsMoreLayoutHeight/100;
     		// Once the layout is fully hidden, code 3 hides the blur view and then the menu. Until
     		// then, code 2 repeats this step after 100 ms.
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
          * Inside the nested class this field shadows the activity's mHandler, so the step methods
          * above post codes 0 to 3 here and not to the activity handler.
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
     			// Reached only after the mode script has been sent, whether the trigger was a page
     			// load or setReadMode.
     			mWv.setCanShow(true);
     			break;
     		case ImageSave.SAVE_IMAGE_FAIL:
     			Toast.makeText(getApplicationContext(), R.string.download_fail, Toast.LENGTH_SHORT).show();
     			break;

     		case ImageSave.SAVE_IMAGE_SUCCESS:
     			// On success the message object is cast to String and appended to the localized
     			// success text for the toast.
     			String diretory = (String) msg.obj;
     			diretory = getResources().getString(R.string.download_success)+diretory;
     			Toast.makeText(getApplicationContext(), diretory, Toast.LENGTH_SHORT).show();
     			break;
     		case ImageSave.SAVE_IMAGE_EXIST:
     			Toast.makeText(getApplicationContext(), R.string.download_exist, Toast.LENGTH_SHORT).show();
     	}
     }};
	
	
}
