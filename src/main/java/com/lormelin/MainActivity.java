/*
 * Hosts four tabbed fragments (news, weekly, monthly, weibo) under a bottom bar, plus a settings
 * fragment reached from the options menu. `setUpTabs` is the single switching path. It sets the
 * title, replaces the fragment in `realtabcontent`, and marks one tab selected. It also slides the
 * highlight image from its last x offset, kept in `mStartLeft`, to the new tab's slot. Tab clicks
 * call it directly, and every `onResume` calls it with the tab number carried in the current
 * intent.
 */
package com.lormelin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormelin.util.MainActivityConstants;

public class MainActivity extends FragmentActivity {

	private RelativeLayout mTablayout;
	private LinearLayout mTabGroup;
	
	private TextView mNews;
	private TextView mWeeklyMagazine;
	private TextView mMonthlyMagazine;
	
	private TextView mTwitter;
	
	private ImageView mHome;
	private TextView title;
	
	private NewsFragment mNewsFragments;
	private WeeklyFragment mWeeklyFragment;
	private MonthlyFragment mMonthlyFragment;
	private WeiboFragment mWeiboFragments;
	private SettingFragment mSettingFrament;
	private ImageView tabImgBg; 
	/**
	 * X offset in pixels where the highlight last came to rest; each slide starts here, so it must
	 * be updated after every move.
	 */
	private int mStartLeft;
	/**
	 * Width of one highlight slot, a fifth of the screen width.
	 */
	private int mTabWidth;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// One asset font is loaded once and applied to the title and all four tab labels.
		Typeface typeFace = Typeface.createFromAsset(this.getAssets(),"fonts/fzzyjt.ttf");
		setContentView(R.layout.main_activity);
		
		mTablayout = (RelativeLayout) findViewById(R.id.tabslayout);
		title = (TextView) findViewById(R.id.title);
		mHome = (ImageView) findViewById(R.id.home);
		
		// The highlight is created in code and appended to the tab layout after its inflated
		// children.
		tabImgBg = new ImageView(this);
		tabImgBg.setImageResource(R.drawable.bottm_bar_item_front_bg);
		mTablayout.addView(tabImgBg);
		mNews = (TextView) findViewById(R.id.radio_news);
		mWeeklyMagazine = (TextView) findViewById(R.id.radio_week);
		mMonthlyMagazine = (TextView) findViewById(R.id.radio_month);
		mTwitter = (TextView) findViewById(R.id.radio_weibo);
		
		title.setTypeface(typeFace);
		mNews.setTypeface(typeFace);
		mWeeklyMagazine.setTypeface(typeFace);
		mMonthlyMagazine.setTypeface(typeFace);
		mTwitter.setTypeface(typeFace);
		
		mHome.setOnClickListener(mOnClickListener);
		mNews.setOnClickListener(mOnClickListener);
		mWeeklyMagazine.setOnClickListener(mOnClickListener);
		mMonthlyMagazine.setOnClickListener(mOnClickListener);
		mTwitter.setOnClickListener(mOnClickListener);
		
		WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Integer division; on a 1080-pixel-wide display each slot is 216, so the monthly tab sits
		// at 432.
		mTabWidth = (width/5);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A missing extra gives -1, which falls to the default case and shows news. Clicking a tab
		// does not change the intent, so each resume shows the intent's tab again.
		int tab_num = getIntent().getIntExtra(MainActivityConstants.TAB_EXTRA_NAME, -1);
		setUpTabs(tab_num);
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// `onResume` runs after this and reads `getIntent()`, so storing the new intent makes its
		// tab extra take effect.
		setIntent(intent);
	}
	
	/*
	 * 切換fragment功能 *
	 */
	private void setUpTabs(int tab_num) {

		// Each fragment is created once and reused, so switching back to a tab replaces the
		// container with the same instance.
		if (mNewsFragments == null) {
			mNewsFragments = new NewsFragment();
		}
		if (mWeeklyFragment == null) {
			mWeeklyFragment = new WeeklyFragment();
		}
		if (mMonthlyFragment == null) {
			mMonthlyFragment = new MonthlyFragment();
		}
		if (mWeiboFragments == null) {
			mWeiboFragments = new WeiboFragment();
		}
		if (mSettingFrament == null) {
			mSettingFrament = new SettingFragment();
		}

		// Each case runs the same steps with the tab's slot index. For example, going from weekly
		// to monthly slides the highlight from 216 to 432 and then stores 432.
		switch (tab_num) {
		case MainActivityConstants.TAB_NEWS:
			title.setText(R.string.news);
			moveFrontBg(tabImgBg, mStartLeft, 0, 0, 0);
			mStartLeft = 0;
			// `commitAllowingStateLoss` lets the replacement go through even if the activity state
			// was already saved, at the cost of the change possibly not being restored.
			getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, mNewsFragments).commitAllowingStateLoss();
			mNews.setSelected(true);
			mWeeklyMagazine.setSelected(false);
			mMonthlyMagazine.setSelected(false);
			mTwitter.setSelected(false);
			break;
		case MainActivityConstants.TAB_WEEKLY:
			title.setText(R.string.weekly_magazine);
			moveFrontBg(tabImgBg, mStartLeft, mTabWidth, 0, 0);
			mStartLeft = mTabWidth;
			getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, mWeeklyFragment).commitAllowingStateLoss();
			mNews.setSelected(false);
			mWeeklyMagazine.setSelected(true);
			mMonthlyMagazine.setSelected(false);
			mTwitter.setSelected(false);
			break;
		case MainActivityConstants.TAB_MONTHLY:
			title.setText(R.string.monthly_magazine);
			moveFrontBg(tabImgBg, mStartLeft, mTabWidth*2, 0, 0);
			mStartLeft = mTabWidth*2;
			getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, mMonthlyFragment).commitAllowingStateLoss();
			mNews.setSelected(false);
			mWeeklyMagazine.setSelected(false);
			mMonthlyMagazine.setSelected(true);
			mTwitter.setSelected(false);
			break;
		case MainActivityConstants.TAB_TWITTER:
			title.setText(R.string.twitter);
			moveFrontBg(tabImgBg, mStartLeft, mTabWidth*3, 0, 0);
			getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, mWeiboFragments).commitAllowingStateLoss();
			mStartLeft = mTabWidth*3;
			mNews.setSelected(false);
			mWeeklyMagazine.setSelected(false);
			mMonthlyMagazine.setSelected(false);
			mTwitter.setSelected(true);
			break;
		// Any value other than the four tab constants, including -1, behaves like the news tab.
		default:
			title.setText(R.string.news);
			moveFrontBg(tabImgBg, mStartLeft, 0, 0, 0);
			mStartLeft = 0;
			getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, mNewsFragments).commitAllowingStateLoss();
			mNews.setSelected(true);
			mWeeklyMagazine.setSelected(false);
			mMonthlyMagazine.setSelected(false);
			mTwitter.setSelected(false);
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the content is replaced; the title, tab selection and highlight keep showing the
		// last tab. The settings fragment exists because `onResume` has already run `setUpTabs`.
		if (item.getItemId() == R.id.menu_settings) {
			getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, mSettingFrament).commitAllowingStateLoss();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Home finishes the activity; the four tab views each map to their tab constant.
			switch(v.getId()){
			case R.id.radio_news:
				setUpTabs(MainActivityConstants.TAB_NEWS);
				break;
				
			case R.id.radio_week:
				setUpTabs(MainActivityConstants.TAB_WEEKLY);
				break;
				
			case R.id.radio_month:
				setUpTabs(MainActivityConstants.TAB_MONTHLY);
				
				break;
			case R.id.radio_weibo:
				setUpTabs(MainActivityConstants.TAB_TWITTER);
				break;
			
			case R.id.home:
				finish();
				break;
			}
		}
	};
	
	/**
	 * `TranslateAnimation` offsets are pixels relative to the view's laid-out position, which
	 * stays at the left edge. `setFillAfter` keeps the view drawn at the end offset, which is why
	 * the caller must track that offset in `mStartLeft`.
	 */
	private void moveFrontBg(View v, int startX, int toX, int startY, int toY)
	{
	    TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
	    anim.setDuration(200);
	    anim.setFillAfter(true);
	    v.startAnimation(anim);
	}
}
