/*
 * Posts the user's text to Weibo, either as a comment on the status held in Config or, when the
 * checkbox is ticked, as a repost that also comments. Creation loads the font, binds views, reads
 * the "tid" extra and requests monthly topics, whose callback only posts a message to the handler.
 * A tap on the praise count calls commentWeibo, which starts one background thread. Each thread
 * trims the text to 140 characters, sends a form-encoded POST with the access token and the status
 * id, and reports success with message 100 or failure with 101; the handler closes the activity on
 * either.
 */
package com.lormelin;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelin.model.TopicItem;
import com.lormelin.util.Config;
import com.lormelin.util.DataUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class WeiboCommentActivity extends Activity {
	private static final String COMMENT_URL = "https://api.weibo.com/2/comments/create.json"; 
	private static final String REPOST_URL = "https://api.weibo.com/2/statuses/repost.json";
	/**
	 * Handler message codes. Of these, only GET_LIST_DATA is posted, and the threads post the
	 * literal codes 100 and 101.
	 */
	private static final int GET_LIST_DATA = 0;
	private static final int REFRESH_LIST_FOR_IMAGE = 1;
	private static final int GET_LIST_IMAGE = 2;
	private static final int REFRESH_EVALUE = 3;
	
	private Typeface mFace;
	private Button mBack;
	
	private TextView mPictureNumber;
	private ImageView mPraiseArticle;
	private TextView mPraiseNumber;
	private CheckBox mTogether;
	private EditText mIputText;
	
	private int mTid;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    
	    mFace = Typeface.createFromAsset(this.getAssets(), "fonts/fzzyjt.ttf");     
		setContentView(R.layout.weibo_comment);
		
		mBack = (Button)findViewById(R.id.back);
		
		mPictureNumber = (TextView)findViewById(R.id.picture_number);
		mPraiseNumber = (TextView)findViewById(R.id.praise_number);
		mPraiseArticle = (ImageView)findViewById(R.id.praise_article);
		
		mTogether = (CheckBox)findViewById(R.id.together);
		mIputText = (EditText)findViewById(R.id.input_text);
		
		
		mBack.setTypeface(mFace);
		mPictureNumber.setTypeface(mFace);
		mPraiseNumber.setTypeface(mFace);
		
		mBack.setOnClickListener(mOnClickListener);
		mPraiseArticle.setOnClickListener(mOnClickListener);
		mPraiseNumber.setOnClickListener(mOnClickListener);
		
		// The value is -1 when the starting intent carries no "tid" extra.
		mTid = getIntent().getIntExtra("tid", -1);
		
		getMonthlyToic();
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// Only the praise count sends; the praise image shares this listener but falls through
			// to default and does nothing.
			case R.id.praise_number:
				commentWeibo();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * GET_LIST_DATA only schedules GET_LIST_IMAGE 500 ms later, and that case does nothing, so the
	 * topic data never reaches the screen.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case GET_LIST_DATA:
				mHandler.sendEmptyMessageDelayed(GET_LIST_IMAGE, 500);
				break;
			case REFRESH_LIST_FOR_IMAGE:
				break;
			case GET_LIST_IMAGE:
				break;
			case REFRESH_EVALUE:
				break;
			// 100 is posted after an HTTP 200, and 101 after any other status or an exception.
			// Both finish the activity, so the user leaves this screen whatever the outcome.
			case 100:
				finish();
				break;
			case 101:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	DataUtil.MonthlyTopicListener mMonthlyTopicListener = new DataUtil.MonthlyTopicListener() {
		@Override
		public void onGetNews(ArrayList<TopicItem> data) {
			// The topic list itself is ignored; only the arrival is signalled.
			mHandler.sendEmptyMessage(GET_LIST_DATA);
		}
	};
	
	private void getMonthlyToic() {
		DataUtil util = new DataUtil();
		util.getMonthlyToicList(mMonthlyTopicListener, mTid);
	}
	
	/**
	 * Once set, later calls to commentWeibo start no further thread.
	 */
	private boolean mIsSending = false;
	protected void commentWeibo() {
		if(!mIsSending) {
			// Unchecked sends a plain comment through CommentThread; checked sends a repost
			// through CommentAndRepostThread.
			if(!mTogether.isChecked()) {
				mIsSending = true;
				new CommentThread().start();
			} else {
				mIsSending = true;
				new CommentAndRepostThread().start();
			}
		}
	}
	
	/**
	 * Reposts the Config status with the typed text as the repost text and asks Weibo to also add
	 * it as a comment.
	 */
	class CommentAndRepostThread extends Thread {
	    	@Override
	    	public void run() {
	    		super.run();
	    		try {
	    			String text = mIputText.getText().toString();
	    			// Text longer than 140 chars is cut. For example, 150 typed characters are
	    			// sent as the first 140, while 140 or fewer pass unchanged. The length counts
	    			// UTF-16 units.
	    			if(text != null && text.length() > 140) {
	    				text = text.substring(0, 140);
	    			}
	    			HttpPost httpRequest = new HttpPost(REPOST_URL);
	    			List<NameValuePair> params=new ArrayList<NameValuePair>();
	    			// The token comes from the stored access token, and the id from the status
	    			// that WeiboFragment put into Config when a row was tapped.
	    			params.add(new BasicNameValuePair("access_token", Config.getAccessToken(getApplicationContext()).getToken()));
	    			params.add(new BasicNameValuePair("id", Config.getStatus().getIdstr()));
	    			params.add(new BasicNameValuePair("status", text));
	    			// is_comment=1 makes the repost also post the text as a comment on the
	    			// original status.
	    			params.add(new BasicNameValuePair("is_comment", "1"));
	    			// The form is encoded as UTF-8, so non-ASCII text survives.
	    			HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
	    			httpRequest.setEntity(httpentity);
	    			HttpClient httpclient = new DefaultHttpClient();
	    			
	    			HttpResponse httpResponse = httpclient.execute(httpRequest);
	    			// Only status 200 counts as success; any other code, such as 400 or 403, takes
	    			// the failure path.
	    			if(httpResponse.getStatusLine().getStatusCode() == 200) {
	    				String strResult = EntityUtils.toString(httpResponse.getEntity());
	    				Log.e("ok", strResult);
	    				mHandler.sendEmptyMessage(100);
	    			} else {
	    				Log.e("error", "error code: " + httpResponse.getStatusLine().getStatusCode());
	    				mHandler.sendEmptyMessage(101);
	    			}
	    			// Releases the client's connections once the response has been handled.
	    			httpclient.getConnectionManager().shutdown();
	    		} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(101);
	    		} 
	    	}
    }
	
	/**
	 * Comments on the Config status. It differs from the repost thread in sending the text under
	 * "comment" and in logging the reason phrase and body on failure.
	 */
	class CommentThread extends Thread {
 	@Override
 	public void run() {
 		super.run();
 		try {
 			String text = mIputText.getText().toString();
 			if(text != null && text.length() > 140) {
 				text = text.substring(0, 140);
 			}
 			HttpPost httpRequestComment =new HttpPost(COMMENT_URL);
 			List<NameValuePair> paramsComment=new ArrayList<NameValuePair>();
 	    	paramsComment.add(new BasicNameValuePair("access_token", Config.getAccessToken(getApplicationContext()).getToken()));
 	    	paramsComment.add(new BasicNameValuePair("id", Config.getStatus().getIdstr()));
 	    	paramsComment.add(new BasicNameValuePair("comment", text));
 	    	HttpEntity httpentityComment = new UrlEncodedFormEntity(paramsComment,"utf-8");
 	    	httpRequestComment.setEntity(httpentityComment);
 	    	HttpClient httpclientComment = new DefaultHttpClient();
 	    	HttpResponse httpResponseComment = httpclientComment.execute(httpRequestComment);
 				if(httpResponseComment.getStatusLine().getStatusCode() == 200) {
 					String strResult = EntityUtils.toString(httpResponseComment.getEntity());
 					Log.e("ok", strResult);
 					mHandler.sendEmptyMessage(100);
 				} else {
 					Log.e("error", "error code: " + httpResponseComment.getStatusLine().getStatusCode());
 					Log.e("error", "error reason: " + httpResponseComment.getStatusLine().getReasonPhrase());
 					// The error body is read only so that it can be logged.
 					String strResult = EntityUtils.toString(httpResponseComment.getEntity());
 					Log.e("error", strResult);
 					mHandler.sendEmptyMessage(101);
 				}
 				httpclientComment.getConnectionManager().shutdown();
 		} catch (Exception e) {
 				e.printStackTrace();
 			mHandler.sendEmptyMessage(101);
 		} 
 	}
	}
}
