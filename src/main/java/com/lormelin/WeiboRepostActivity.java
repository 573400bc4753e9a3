/*
 * Lets the user repost a status, and optionally comment on it, using text typed into an input box.
 * On creation it applies a bundled font and reads a "tid" extra. It then asks DataUtil for the
 * matching monthly topic list, and the reply only schedules handler messages. Tapping the
 * praise-number view starts one of two worker threads that POST form data with the stored access
 * token and the id from Config.getStatus(). Each thread reports back through mHandler with 100 on
 * HTTP 200 or 101 otherwise, and the handler closes the activity in both cases.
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

public class WeiboRepostActivity extends Activity{
	
	private Button mBack;
	private CheckBox mTogether;
	private TextView mPictureNumber,mPraiseNumber;
	private ImageView mPraiseArticle;
	private EditText mIputText;
	
	private Typeface mFace;
	
	/**
	 * Topic id taken from the launching intent; it is -1 when the "tid" extra is absent.
	 */
	private int mTid;
	
	private static final String REPOST_URL = "https://api.weibo.com/2/statuses/repost.json";
	private static final String COMMENT_URL = "https://api.weibo.com/2/comments/create.json";
	/**
	 * Guards against starting a second send: repostWeibo sets it before starting a thread and
	 * ignores the tap while it is true.
	 */
	private boolean mIsSending = false;
	
	private static final int GET_LIST_DATA = 0;
	private static final int REFRESH_LIST_FOR_IMAGE = 1;
	private static final int GET_LIST_IMAGE = 2;
	private static final int REFRESH_EVALUE = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		mFace = Typeface.createFromAsset(getAssets(),
				"fonts/fzzyjt.ttf");
		
		this.setContentView(R.layout.weibo_repost);
		
		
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
		
		mTid = this.getIntent().getIntExtra("tid", -1);
		
		// Runs after mTid is read, so the request uses the intent's id.
		getMonthlyToic();
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.praise_number:
				repostWeibo();
				break;
			}
		}
	};
	
	private void getMonthlyToic(){
		
		DataUtil util = new DataUtil();
		util.getMonthlyToicList(mMonthlyTopicListener,mTid);
	}
	
	/**
	 * Callback from DataUtil; the delivered list is not kept, and only GET_LIST_DATA is posted to
	 * the handler.
	 */
	DataUtil.MonthlyTopicListener mMonthlyTopicListener = new DataUtil.MonthlyTopicListener() {
		
		@Override
		public void onGetNews(ArrayList<TopicItem> data) {
			mHandler.sendEmptyMessage(GET_LIST_DATA);
		}
	};
	
	
	/**
	 * Created on the UI thread along with the activity, so messages sent from the worker threads
	 * are handled there and finish() runs on that thread. Message 100 marks a successful send and
	 * 101 a failed one; both close the screen.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_LIST_DATA:
				// Schedules GET_LIST_IMAGE 500 ms after the list arrives.
				mHandler.sendEmptyMessageDelayed(GET_LIST_IMAGE, 500);
				break;
			
			case GET_LIST_IMAGE:
				break;
				
			case 100:
				finish();
				break;
			case 101:
				finish();
				break;
			}
		}
	};
	
	protected void repostWeibo() {
		// The checkbox picks the request: unchecked sends a plain repost, while checked also sets
		// is_comment so the same text is posted as a comment.
		if(!mIsSending)
			if(!mTogether.isChecked()){
				mIsSending = true;
				// The request runs on a new thread because Android does not allow network calls on
				// the UI thread.
				new RepostThread().start();
			}else{
				mIsSending = true;
				new RepostAndCommentThread().start();
			}
	}
	
	class RepostAndCommentThread extends Thread{
		public void run() {
			super.run();
			try {
				String text = mIputText.getText().toString();
				// Caps the text at 140 characters, so a 150-character entry is sent as its first
				// 140.
				if (text != null && text.length() > 140) {
					text = text.substring(0, 140);
				}
				HttpPost httpRequest = new HttpPost(REPOST_URL);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("access_token",
						Config.getAccessToken(getApplicationContext())
								.getToken()));

				params.add(new BasicNameValuePair("id", Config.getStatus()
						.getIdstr()));
				params.add(new BasicNameValuePair("status", text));
				// Value 1 asks the endpoint to post the text as a comment as well; this is the
				// only parameter that differs from RepostThread.
				params.add(new BasicNameValuePair("is_comment", "1"));
				// Encodes the parameters as a UTF-8 application/x-www-form-urlencoded body.
				HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
				httpRequest.setEntity(httpentity);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);

				// Only status 200 counts as success; any other code, or any exception thrown
				// below, reports 101.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Log.e("ok", strResult);
					mHandler.sendEmptyMessage(100);
				} else {
					Log.e("error", "error code: "
							+ httpResponse.getStatusLine().getStatusCode());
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
	 * Sends the same request as RepostAndCommentThread, but without the is_comment field.
	 */
	class RepostThread extends Thread{
		
		public void run() {
			super.run();
			try {
				String text = mIputText.getText().toString();
				if (text != null && text.length() > 140) {
					text = text.substring(0, 140);
				}
				HttpPost httpRequest = new HttpPost(REPOST_URL);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("access_token",
						Config.getAccessToken(getApplicationContext())
								.getToken()));

				params.add(new BasicNameValuePair("id", Config.getStatus()
						.getIdstr()));
				params.add(new BasicNameValuePair("status", text));
				HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
				httpRequest.setEntity(httpentity);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Log.e("ok", strResult);
					mHandler.sendEmptyMessage(100);
				} else {
					Log.e("error", "error code: "
							+ httpResponse.getStatusLine().getStatusCode());
					mHandler.sendEmptyMessage(101);
				}
				httpclient.getConnectionManager().shutdown();

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(101);
			}
		}
	}
}
