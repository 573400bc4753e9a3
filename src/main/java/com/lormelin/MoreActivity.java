/*
 * Shows a fixed six-row menu and turns each row tap into an action: opening another screen,
 * clearing stored data, or switching the Weibo binding. initListData rebuilds the rows on create
 * and on every resume, then posts GET_LIST_DATA so the main-thread handler binds them to the
 * adapter. Clearing runs on a worker thread: it deletes all favorites through FavoriteDao, then
 * recursively deletes the cache directory's contents. It reports the outcome to the handler as
 * CLEAR_SUCCESS or CLEAR_FAIL, and the handler shows a toast. Row order in initListData must match
 * the position constants used by the click listener.
 */
package com.lormelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lormelin.adapter.MoreListAdapter;
import com.lormelin.db.FavoriteDao;
import com.lormelin.model.MoreItem;
import com.lormelin.util.Config;
import com.lormelin.util.Constants;

import java.io.File;
import java.util.ArrayList;

public class MoreActivity extends Activity {
	private ListView mListView;
	/**
	 * Reused across rebuilds: initListData clears and refills this same list rather than replacing
	 * it.
	 */
	private ArrayList<MoreItem> listData = new ArrayList<MoreItem>();
	private MoreListAdapter mAdapter;
	Button mBack;
	
	private static final int GET_LIST_DATA = 0;
	private static final int REFRESH_LIST_FOR_IMAGE = 1;
	private static final int GET_LIST_IMAGE = 2;
	
	private final static int CLEAR_FAIL = 101;
	private final static int CLEAR_SUCCESS = 102;
	
	/**
	 * These are list positions, so they must follow the order in which initListData adds rows;
	 * reordering rows without renumbering these sends taps to the wrong action.
	 */
	private final static int FAVORITE_ITEM = 0;
	private final static int HELP_ITEM = 1;
	private final static int FEEDBACK_ITEM = 2;
	private final static int CLEAR_ITEM = 3;
	private final static int ABOUT_ITEM = 4;
	private final static int WEIBO_BIND_ITEM = 5;
	
	
	/**
	 * Created with the activity on the main thread, so messages posted from the clearing thread
	 * are handled here, where toasts and adapter updates are allowed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_LIST_DATA:
				mAdapter.setData(listData);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			case CLEAR_FAIL:
				Toast.makeText(getApplicationContext(), R.string.clear_fail, Toast.LENGTH_SHORT).show();
				break;
				
			case CLEAR_SUCCESS:
				Toast.makeText(getApplicationContext(), R.string.clear_complete, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Typeface face = Typeface.createFromAsset(getAssets(), "fonts/fzzyjt.ttf");
        setContentView(R.layout.more);
        
        mListView =  (ListView)findViewById(R.id.lv);
        mBack = (Button)findViewById(R.id.back);
        mBack.setTypeface(face);
        mBack.setOnClickListener(mOnClickListener);
        
		// The adapter must exist before the GET_LIST_DATA message posted by initListData is
		// handled.
		mAdapter = new MoreListAdapter(this);
		mListView.setOnItemClickListener(mOnItemClickListener);
        
        
        initListData();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on resume refreshes the Weibo row's text after returning from
		// AuthorizeActivity; on first start this runs after onCreate, so the list is built twice.
		initListData();
	}


	/**
	 * Clearing first keeps repeated calls from appending duplicate rows; the six rows are added in
	 * position order 0 to 5.
	 */
	private void initListData() {
		listData.clear();
		MoreItem moreItem = new MoreItem();
		moreItem.setIconId(R.drawable.icon_favorite_item);
		moreItem.setFavorite(getResources().getString(R.string.title_favorite));
		listData.add(moreItem);
		
		MoreItem moreItem1 = new MoreItem();
		moreItem1.setIconId(R.drawable.icon_help_item);
		moreItem1.setFavorite(getResources().getString(R.string.title_help));
		listData.add(moreItem1);
		
		MoreItem moreItem2 = new MoreItem();
		moreItem2.setIconId(R.drawable.icon_feedback_item);
		moreItem2.setFavorite(getResources().getString(R.string.title_feedback));
		listData.add(moreItem2);
		
		MoreItem moreItem3 = new MoreItem();
		moreItem3.setIconId(R.drawable.icon_clear_item);
		moreItem3.setFavorite(getResources().getString(R.string.item_clear));
		listData.add(moreItem3);
		
		MoreItem moreItem4 = new MoreItem();
		moreItem4.setIconId(R.drawable.icon_about_item);
		moreItem4.setFavorite(getResources().getString(R.string.title_about));
		listData.add(moreItem4);
		
		MoreItem moreItem5 = new MoreItem();
		moreItem5.setIconId(R.drawable.icon_account);
		// Unlike the other rows, this label comes from Config and reflects the current binding
		// state.
		moreItem5.setFavorite(Config.getWeiboBindText(this));
		listData.add(moreItem5);
		
		mHandler.sendEmptyMessage(GET_LIST_DATA);
		
	}
	/**
	 * When authorization is needed, the list is refreshed by onResume on return; otherwise
	 * unbinding happens here and the list is rebuilt at once so the row label changes.
	 */
	protected void goToAuthorize() {
		if(Config.isNeedAuthorize(getApplicationContext())){
			Intent intent = new Intent(this, AuthorizeActivity.class);
			startActivity(intent);
		}else{
			Config.unAuthorize(getApplicationContext());
			initListData();
		}
	}


	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
				case FAVORITE_ITEM:
					goToFvorite();
					break;
				case HELP_ITEM:
					goToHelp();
					break;
				case FEEDBACK_ITEM:
					goToFeedback();
					break;
				case CLEAR_ITEM:
					clear();
					break;
				case ABOUT_ITEM:
					goToAbout();
					break;
				case WEIBO_BIND_ITEM:
					goToAuthorize();
					break;
			default:
				break;
			}
		}
	};
	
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
	void goToFvorite(){
		Intent intent = new Intent(this, FavoriteActivity.class);
		startActivity(intent);
	}
	
	void goToHelp(){
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}
	void goToFeedback(){
		Intent intent = new Intent(this, FeedbackActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The confirm button starts the clear on a new thread; cancel, or back, since the dialog is
	 * cancelable, just dismisses without clearing.
	 */
	void clear(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.clear_confirm))
		       .setCancelable(true)
		       .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   new Thread(new Runnable() {
						public void run() {
							clearByStep();
						}
					}).start();
		           }
		       })
		       .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	void goToAbout(){
		Intent intent = new Intent(this, AboutUsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Favorites are deleted before the cache; only the cache deletion result chooses success or
	 * failure, and any exception from either step is reported as failure.
	 */
	private void clearByStep() {
		try {
			clearFavorite();
			boolean result = clearSdcardDir();
			if (result) {
				mHandler.sendEmptyMessage(CLEAR_SUCCESS);
			} else {
				mHandler.sendEmptyMessage(CLEAR_FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(CLEAR_FAIL);
		}
	}

	/**
     * 清除收藏。
     */
	private void clearFavorite() {
		FavoriteDao.getFavoriteDao(getApplicationContext()).deleteAll();
	}
	
	
	private boolean clearSdcardDir() {
		File sdcardDir = new File(Constants.LOCAL_CACHE_URL);
		return deleteFile(sdcardDir);
	}

	/**
	 * Returns true for a path that does not exist. A directory's children are deleted but the
	 * directory itself is kept, and one failure does not stop the rest: a directory holding a.txt
	 * (deleted) and b.txt (fails) returns false with a.txt gone.
	 */
	public boolean deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                return file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                boolean success = true;
                for (int i = 0; i < files.length; i++) {
                	if(!deleteFile(files[i]))
                		success = false;
                }
                return success;
            }
        }
        return true;
    }
	
}
