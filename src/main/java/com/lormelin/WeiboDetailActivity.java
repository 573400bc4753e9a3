/*
 * Shows the status held in Config together with its comments, which are fetched through DataUtil
 * with the stored access token and status id. The comments callback stores the list and posts a
 * message that binds it to the adapter. While Config reports that authorization is needed, a
 * "more" footer that opens AuthorizeActivity is attached. onResume rechecks this on every return,
 * re-adding the footer or reloading the comments. The repost and comment buttons open
 * AuthorizeActivity first when authorization is needed, and otherwise open WeiboRepostActivity or
 * WeiboCommentActivity.
 */
package com.lormelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormelin.adapter.WeiboDetailListAapter;
import com.lormelin.model.Comment;
import com.lormelin.model.TopicItem;
import com.lormelin.util.Config;
import com.lormelin.util.DataUtil;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.util.ArrayList;

public class WeiboDetailActivity extends Activity {
	
	private static final String REDIRECT_URL = "http://www.carmag.example/app.php";
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	
	private Typeface mFace;
	private Button mBack;
	private ImageView mRepost;
	private ImageView mComment;
	
	private TextView mPictureNumber;
	private ImageView mPraiseArticle;
	
	private static final int GET_LIST_DATA = 0;
	private static final int REFRESH_LIST_FOR_IMAGE = 1;
	private static final int GET_LIST_IMAGE = 2;
	private static final int REFRESH_EVALUE = 3;
	
	/**
	 * Separate message codes for this activity's handler. Only GET_LIST_DATA is handled.
	 */
	ArrayList<TopicItem> mEvalueList = new ArrayList<TopicItem>();
	private Weibo mWeibo;
	private ListView mListView;
	
	private WeiboDetailListAapter mWeiboDetailListAapter;
	private ArrayList<Comment> listData;
	private View mMoreView;
	private LayoutInflater mInflater;
	private TextView mMoreTextView;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    
	    mFace = Typeface.createFromAsset(this.getAssets(), "fonts/fzzyjt.ttf");     
		setContentView(R.layout.weibo_detail);
		
		mBack = (Button)findViewById(R.id.back);
		
		mPictureNumber = (TextView)findViewById(R.id.picture_number);
		mPraiseArticle = (ImageView)findViewById(R.id.praise_article);
		
		mRepost = (ImageView)findViewById(R.id.repost);
		mComment = (ImageView)findViewById(R.id.comment);
		
		mBack.setTypeface(mFace);
		mBack.setOnClickListener(mOnClickListener);
		mRepost.setOnClickListener(mOnClickListener);
		mComment.setOnClickListener(mOnClickListener);
		mPraiseArticle.setOnClickListener(mOnClickListener);
		
		mListView = (ListView)findViewById(R.id.weibo_detail_list);
		mWeiboDetailListAapter = new WeiboDetailListAapter(this);
		
		// The status is handed to the adapter before the comments arrive, so the adapter already
		// holds it when the comment list is bound.
		mWeiboDetailListAapter.setStatus(Config.getStatus());
		
		getComments();
		
		mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
		
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// It is inflated without a parent because the ListView attaches it as a footer.
		mMoreView = mInflater.inflate(R.layout.comment_more_item, null);
		mMoreTextView = (TextView)mMoreView.findViewById(R.id.comment_more);
		// The footer is added before setAdapter, which older ListView versions require for
		// footers.
		if(Config.isNeedAuthorize(getApplicationContext())) {
			mListView.addFooterView(mMoreView);
		}
		mListView.setAdapter(mWeiboDetailListAapter);
		mMoreTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(WeiboDetailActivity.this, AuthorizeActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Removing first keeps the footer from being added twice. Removing a footer that is not
		// attached has no effect.
		mListView.removeFooterView(mMoreView);
		if(Config.isNeedAuthorize(getApplicationContext())) {
			mListView.addFooterView(mMoreView);
			// The adapter is set again after the footer is re-added, so that the list is wrapped
			// with the footer.
			mListView.setAdapter(mWeiboDetailListAapter);
		} else {
			// After the user returns authorized, the comments are fetched again with the
			// now-stored token.
			getComments();
		}
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.repost:
				toRepostWeibo();
				break;
			case R.id.comment:
				toCommentWeibo();
				break;
			default:
				break;
			}
		}
	};
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case GET_LIST_DATA:
				// The list is replaced whole with the latest fetched comments and rebound.
				mWeiboDetailListAapter.setData(listData);
				mListView.setAdapter(mWeiboDetailListAapter);
				mWeiboDetailListAapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	DataUtil.CommentsListener mCommentsListener = new DataUtil.CommentsListener() {
		@Override
		public void onGetComment(ArrayList<Comment> data) {
			// The list is stored, then binding is left to mHandler so that it runs on the
			// handler's thread.
			listData = data;
			mHandler.sendEmptyMessage(GET_LIST_DATA);
		}
	};
	
	Thread mEvalueThread;
	
	private void getComments() {
		DataUtil util = new DataUtil();
		// The token and status both come from Config, so both must be set before this screen
		// opens.
		util.getCommentsList(mCommentsListener, Config.getAccessToken(getApplicationContext()).getToken(), Config.getStatus().getIdstr());
	}
	
	/**
	 * Sends the user to authorize instead of commenting whenever Config says a token is needed,
	 * using the same check as the footer.
	 */
	protected void toCommentWeibo() {
		if(Config.isNeedAuthorize(getApplicationContext())) {
			Intent intent = new Intent(this, AuthorizeActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, WeiboCommentActivity.class);
			startActivity(intent);
		}
	}
	
	protected void toRepostWeibo() {
		if(Config.isNeedAuthorize(getApplicationContext())) {
			Intent intent = new Intent(this, AuthorizeActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, WeiboRepostActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * onComplete builds an Oauth2AccessToken from the access_token and expires_in values in the
	 * bundle and saves it through Config. The other three callbacks only show a toast.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			Config.setAccessToken(getApplicationContext(), new Oauth2AccessToken(token, expires_in));
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}
}
