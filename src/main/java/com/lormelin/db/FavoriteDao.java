/*
 * Stores and loads the user's favorites in the three tables built by DBHelper, through one lazily
 * created instance that holds a single writable database handle. Each list reader starts a new
 * thread, queries with a fixed column projection, and appends items to the list the caller passed
 * in. It then sends empty message 0 to the caller's handler, and the list is complete only once
 * that message arrives, because it is filled from the worker thread. The add, remove and deleteAll
 * methods write on the calling thread. The add methods tag rows with favorite_type 1, 2 or 3 by
 * table.
 */
package com.lormelin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.lormelin.model.FavoriteItem;
import com.lormelin.model.MonthlyContentItem;
import com.lormelin.model.NewsItem;
import com.lormelin.model.WeeklyItem;

import java.util.List;

/**
 * 收藏夹数据操作类
 *singleton  pattern 
 */
public class FavoriteDao {
    /**
     * Created on the first getFavoriteDao call and returned afterwards, so the context passed on
     * later calls is not used.
     */
    private static FavoriteDao mFavoriteDao = null;
    /**
     * Opened once in the constructor and shared by every method and by every worker thread started
     * here.
     */
    private SQLiteDatabase mDb;
    
    public static FavoriteDao getFavoriteDao(Context context) {
        if (null == mFavoriteDao) {
            mFavoriteDao = new FavoriteDao(context);
        }
        return mFavoriteDao;
    }
    
    /**
     * Asking DBHelper for the writable database here creates the three tables through its onCreate
     * if the database file is new.
     */
    private FavoriteDao(Context context){        
        //得到数据连接 
        mDb = DBHelper.getDBHelper(context).getWritableDatabase();
        mContext=context.getApplicationContext();
        
    }
    
    /**
     * Reads every favorite_news row into a new NewsItem appended to newsItemList. The cursor
     * positions follow COLUMNS_NEWS, so 2 is title and 7 is view_num, while positions 0, 1 and 8
     * are not copied onto the item.
     */
    public void getFavoriteNewsItemList(final List<NewsItem> newsItemList, final Handler handler) {        
        new Thread(new Runnable() {
            @Override
            public void run() { 
                // No selection or ordering is given, so all rows come back in SQLite's default
                // order.
                Cursor c = mDb.query(TABLE_NEWS, COLUMNS_NEWS, null, null, null, null, null);  
                if (c != null){
                    if (c.getCount() > 0) {
                        // The first row is read before the loop and moveToNext supplies the rest.
                        // For three rows, this block adds row 0, the loop adds rows 1 and 2, and
                        // then moveToNext returns false.
                        c.moveToFirst();
                        NewsItem newsItem = new NewsItem();
                        int viewNum;
                        String title, picUrl, newsUrl, summary, date;
                        title = c.getString(2);
                        picUrl = c.getString(3);
                        newsUrl = c.getString(4);
                        summary = c.getString(5);
                        date = c.getString(6);
                        viewNum = c.getInt(7);
                        newsItem.setTitle(title);
                        newsItem.setPicUrl(picUrl);
                        newsItem.setNewsUrl(newsUrl);
                        newsItem.setSummary(summary);
                        newsItem.setDate(date);
                        newsItem.setViewNum(viewNum);
                        newsItemList.add(newsItem);
                        while (c.moveToNext()) {
                            newsItem = new NewsItem();
                            title = c.getString(2);
                            picUrl = c.getString(3);
                            newsUrl = c.getString(4);
                            summary = c.getString(5);
                            date = c.getString(6);
                            viewNum = c.getInt(7);
                            newsItem.setTitle(title);
                            newsItem.setPicUrl(picUrl);
                            newsItem.setNewsUrl(newsUrl);
                            newsItem.setSummary(summary);
                            newsItem.setDate(date);
                            newsItem.setViewNum(viewNum);
                            newsItemList.add(newsItem);
                        }
                    }
                    // Sent for an empty table too, so the handler learns the load has finished
                    // even when nothing was added.
                    handler.sendEmptyMessage(0);
                    c.close();
                } else {
                    // This path also wakes the handler, so a caller waiting on message 0 is not
                    // left waiting when the query yields no cursor.
                    handler.sendEmptyMessage(0);
                }               
            } 
        }).start();    
    }
    
    /**
     * Follows the news reader's pattern for favorite_week: title, pic_url and wid are copied into
     * each WeeklyItem appended to the caller's list.
     */
    public void getFavoriteWeeklyItemList(final List<WeeklyItem> newsItemList, final Handler handler) {        
        new Thread(new Runnable() {
            @Override
            public void run() { 
                Cursor c = mDb.query(TABLE_WEEK, COLUMNS_WEEK, null, null, null, null, null);               
                if (c != null) {
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        WeeklyItem newsItem = new WeeklyItem();
                        String title, picUrl, favoriteDate;
                        int wid;
                        // COLUMNS_WEEK only has six columns (0..5)
                        title = c.getString(2);
                        picUrl = c.getString(3);
                        wid = c.getInt(4);
                        favoriteDate = c.getString(5);
                        newsItem.setTitle(title);
                        newsItem.setPicUrl(picUrl);
                        newsItem.setWid(wid);
                        newsItemList.add(newsItem);
                        while (c.moveToNext()) {
                            newsItem = new WeeklyItem();
                            title = c.getString(2);
                            picUrl = c.getString(3);
                            wid = c.getInt(4);
                            favoriteDate = c.getString(5);
                            newsItem.setTitle(title);
                            newsItem.setPicUrl(picUrl);
                            newsItem.setWid(wid);
                            newsItemList.add(newsItem);
                        }
                    }
                    handler.sendEmptyMessage(0);
                    c.close();
                } else {
                    handler.sendEmptyMessage(0);
                }               
            } 
        }).start();    
    }
    
    /**
     * Follows the same pattern for favorite_month_content. The mid column becomes the item's id
     * through setId, the reverse of addMonthContentItem, which stores getId() as mid.
     */
    public void getFavoriteMonthContentItemList(final List<MonthlyContentItem> newsItemList, final Handler handler) {        
        new Thread(new Runnable() {
            @Override
            public void run() { 
                Cursor c = mDb.query(TABLE_MONTH_CONTENT, COLUMNS_MONTH_CONTENT, null, null, null, null, null);               
                if (c != null) {
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        MonthlyContentItem newsItem = new MonthlyContentItem();
                        String title, picUrl, subtitle, favoriteDate;
                        int mid;
                        // COLUMNS_MONTH_CONTENT only has seven columns (0..6)
                        title = c.getString(2);
                        picUrl = c.getString(3);
                        subtitle = c.getString(4);
                        mid = c.getInt(5);
                        favoriteDate = c.getString(6);
                        newsItem.setTitle(title);
                        newsItem.setPicUrl(picUrl);
                        newsItem.setSubTitle(subtitle);
                        newsItem.setId(mid);
                        newsItemList.add(newsItem);
                        while (c.moveToNext()) {
                            newsItem = new MonthlyContentItem();
                            title = c.getString(2);
                            picUrl = c.getString(3);
                            subtitle = c.getString(4);
                            mid = c.getInt(5);
                            favoriteDate = c.getString(6);
                            newsItem.setTitle(title);
                            newsItem.setPicUrl(picUrl);
                            newsItem.setSubTitle(subtitle);
                            newsItem.setId(mid);
                            newsItemList.add(newsItem);
                        }
                    }
                    handler.sendEmptyMessage(0);
                    closeCursor(c);
                } else {
                    handler.sendEmptyMessage(0);
                }               
            } 
        }).start();    
    }
    
  
    
    /**
     * Merges all three tables into one list of FavoriteItem, grouped as news rows, then weekly
     * rows, then monthly rows. A single message 0 is sent only after all three cursors have been
     * read and closed.
     */
    public void getFavoriteItemList(final List<FavoriteItem> newsItemList, final Handler handler) {
        
        new Thread(new Runnable() {
            @Override
            public void run() { 
                // All three queries run before any reading, so the three cursors are open together
                // until each is closed after its inflate call.
                Cursor c = mDb.query(TABLE_NEWS, COLUMNS_NEWS, null, null, null, null, null);  
                Cursor c_week = mDb.query(TABLE_WEEK, COLUMNS_WEEK, null, null, null, null, null); 
                Cursor c_month = mDb.query(TABLE_MONTH_CONTENT, COLUMNS_MONTH_CONTENT, null, null, null, null, null); 
                
                // Each inflate helper accepts a null or empty cursor and adds nothing in that
                // case.
                inflateNewsItem(c, newsItemList);
                closeCursor(c);
                 
                
                inflateWeeklyItem(c_week, newsItemList);
                closeCursor(c_week);
                
                inflateMonthContentItem(c_month, newsItemList);
                closeCursor(c_month);
                
                handler.sendEmptyMessage(0);
            } 
        }).start();    
    }
    
   
    /**
     * Inserts a news favorite only when no row already has the same news_url, so adding the same
     * article twice leaves one row. favorite_type is fixed at 1, and favorite_date is the current
     * time in milliseconds written as a decimal string.
     */
    public void addNewsItem(NewsItem item) {
        Cursor c = mDb.query(TABLE_NEWS, COLUMNS_NEWS, TABLE_NEWS_URL + "=?",
                new String[] { String.valueOf(item.getNewsUrl()) }, null, null, null);  
        // The lookup cursor is closed on both paths. The insert path closes it after the insert
        // through closeCursor.
        if (c != null && c.getCount() > 0) {
            c.close();
            return;
        } else {
            ContentValues values = new ContentValues();
            values.put(TABLE_FAVORITE_TYPE, 1);
            values.put(TABLE_TITLE, item.getTitle());
            
            values.put(TABLE_PIC_URL, item.getPicUrl());
            values.put(TABLE_NEWS_URL, item.getNewsUrl());
            values.put(TABLE_SUMMARY, item.getSummary());
            values.put(TABLE_DATE, item.getDate());
            values.put(TABLE_VIEW_NUM, item.getViewNum());       
            values.put(TABLE_FAVORITE_DATE, System.currentTimeMillis()+"");
            mDb.insert(TABLE_NEWS, null, values);
            closeCursor(c);
        }        
    }
    
    /**
     * Inserts a weekly favorite with favorite_type 2 without first looking up the wid, so each
     * call adds one row.
     */
    public void addWeeklyItem(WeeklyItem item) {
            ContentValues values = new ContentValues();
            values.put(TABLE_FAVORITE_TYPE, 2);
            values.put(TABLE_TITLE, item.getTitle());
            values.put(TABLE_PIC_URL, item.getPicUrl());            
            values.put(TABLE_WID, item.getWid());            
            values.put(TABLE_FAVORITE_DATE, System.currentTimeMillis()+"");            
            mDb.insert(TABLE_WEEK, null, values);
    }
    
    /**
     * Works like addWeeklyItem for monthly content, with favorite_type 3 and the item's id stored
     * in the mid column.
     */
    public void addMonthContentItem(MonthlyContentItem item) {
            ContentValues values = new ContentValues();
            values.put(TABLE_FAVORITE_TYPE, 3);
            values.put(TABLE_TITLE, item.getTitle());
            values.put(TABLE_PIC_URL, item.getPicUrl());
            values.put(TABLE_SUBTITLE, item.getSubTitle());                      
            values.put(TABLE_MID, item.getId());           
            values.put(TABLE_FAVORITE_DATE, System.currentTimeMillis()+"");  
            mDb.insert(TABLE_MONTH_CONTENT, null, values);
    }
    /**
     * Deletes every news favorite whose news_url equals the item's, passing the URL as a bound
     * argument rather than joining it into the clause.
     */
    public void removeNewsItem(NewsItem item) {
        mDb.delete(TABLE_NEWS, TABLE_NEWS_URL + "=?",
                new String[] { String.valueOf(item.getNewsUrl()) });
    }
    
    /**
     * The integer wid is joined straight into the where clause, so a wid of 42 gives wid=42, and
     * every row holding that wid is removed.
     */
    public void removeWeeklyItem(WeeklyItem item) {
         mDb.delete(TABLE_WEEK, TABLE_WID + 
                 "=" + item.getWid(), null);
     }
    
    /**
     * Deletes by mid in the same way, matching the value that addMonthContentItem wrote from
     * getId().
     */
    public void removeMonthContentItem(MonthlyContentItem item) {
         mDb.delete(TABLE_MONTH_CONTENT, TABLE_MID + 
                 "=" + item.getId(), null);
     }
    /**
     * 把收藏新闻游标中的每一行转成FavoriteItem加入列表
     */
    void inflateNewsItem(Cursor c, List<FavoriteItem> newsItemList) {
        
            // Unlike getFavoriteNewsItemList, this keeps favorite_id, favorite_type and
            // favorite_date, read from positions 0, 1 and 8 of COLUMNS_NEWS, so callers can tell
            // item kinds apart.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                FavoriteItem newsItem = new FavoriteItem();
                int favorite_id;
                int favorite_type;
                String title;
                String picUrl;
                String newsUrl;
                String summary;
                String date;
                int viewNum;                
                String favorite_date;
                favorite_id =  c.getInt(0);
                favorite_type=c.getInt(1);
                title = c.getString(2);
                picUrl = c.getString(3);
                newsUrl = c.getString(4);
                summary = c.getString(5);
                date = c.getString(6);
                viewNum = c.getInt(7);
                favorite_date= c.getString(8);
                
                newsItem.setFavoriteId(favorite_id);
                newsItem.setFavoriteType(favorite_type);
                newsItem.setTitle(title);
                newsItem.setPicUrl(picUrl);
                newsItem.setNewsUrl(newsUrl);
                newsItem.setSummary(summary);            
                newsItem.setDate(date);              
                newsItem.setViewNum(viewNum);   
                newsItem.setFavoriteDate(favorite_date);
                
                newsItemList.add(newsItem);
                while (c.moveToNext()) {
                    newsItem = new FavoriteItem();
                    favorite_id = c.getInt(0);
                    favorite_type=c.getInt(1);
                    title = c.getString(2);
                    picUrl = c.getString(3);
                    newsUrl = c.getString(4);
                    summary = c.getString(5);
                    date = c.getString(6);
                    viewNum = c.getInt(7);
                    favorite_date= c.getString(8);
                    
                    newsItem.setFavoriteId(favorite_id);
                    newsItem.setFavoriteType(favorite_type);
                    newsItem.setTitle(title);
                    newsItem.setPicUrl(picUrl);
                    newsItem.setNewsUrl(newsUrl);
                    newsItem.setSummary(summary);            
                    newsItem.setDate(date);              
                    newsItem.setViewNum(viewNum);  
                    newsItem.setFavoriteDate(favorite_date);
                    newsItemList.add(newsItem);
                } 
            }        
    }
    
    /**
     * Maps favorite_week rows onto FavoriteItem using the six positions of COLUMNS_WEEK, with wid
     * at 4 and favorite_date at 5. The summary, news URL and view count fields are left unset
     * because the table has no such columns.
     */
    void inflateWeeklyItem(Cursor c, List<FavoriteItem> newsItemList) {        
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            FavoriteItem newsItem = new FavoriteItem();
            int favorite_id;
            int favorite_type;
            String title;
            String picUrl;
            int wid;
            String favorite_date;
          
            favorite_id =  c.getInt(0);
            favorite_type=c.getInt(1);
            title = c.getString(2);
            picUrl = c.getString(3);
            wid = c.getInt(4);          
            favorite_date= c.getString(5);
                    
            newsItem.setFavoriteId(favorite_id);
            newsItem.setFavoriteType(favorite_type);
            newsItem.setTitle(title);
            newsItem.setPicUrl(picUrl);
            newsItem.setWid(wid);
            newsItem.setFavoriteDate(favorite_date);
                   
            newsItemList.add(newsItem);
            while (c.moveToNext()) {
                newsItem = new FavoriteItem();
                favorite_id = c.getInt(0);
                favorite_type=c.getInt(1);
                title = c.getString(2);
                picUrl = c.getString(3);
                wid = c.getInt(4);
                favorite_date= c.getString(5);
                        
                newsItem.setFavoriteId(favorite_id);
                newsItem.setFavoriteType(favorite_type);
                newsItem.setTitle(title);
                newsItem.setPicUrl(picUrl);
                newsItem.setWid(wid);
                newsItem.setFavoriteDate(favorite_date);
                          
                newsItemList.add(newsItem);
            } 
        }        
    }
    
    /**
     * Maps favorite_month_content rows the same way using COLUMNS_MONTH_CONTENT, where subtitle is
     * at 4, mid at 5 and favorite_date at 6.
     */
    void inflateMonthContentItem(Cursor c, List<FavoriteItem> newsItemList) {        
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            FavoriteItem newsItem = new FavoriteItem();
            int favorite_id;
            int favorite_type;
            String title;
            String picUrl;
            String subtitle;
            int mid;
            String favorite_date;
          
            favorite_id =  c.getInt(0);
            favorite_type=c.getInt(1);
            title = c.getString(2);
            picUrl = c.getString(3);
            subtitle = c.getString(4);       
            mid = c.getInt(5);        
            favorite_date= c.getString(6);
                    
            newsItem.setFavoriteId(favorite_id);
            newsItem.setFavoriteType(favorite_type);
            newsItem.setTitle(title);
            newsItem.setPicUrl(picUrl);
            newsItem.setSubtitle(subtitle);
            newsItem.setMid(mid);
            newsItem.setFavoriteDate(favorite_date);
                               
            newsItemList.add(newsItem);
            while (c.moveToNext()) {
                newsItem = new FavoriteItem();
                favorite_id = c.getInt(0);
                favorite_type=c.getInt(1);
                title = c.getString(2);
                picUrl = c.getString(3);
                subtitle = c.getString(4);       
                mid = c.getInt(5);        
                favorite_date= c.getString(6);                      
                        
                newsItem.setFavoriteId(favorite_id);
                newsItem.setFavoriteType(favorite_type);
                newsItem.setTitle(title);
                newsItem.setPicUrl(picUrl);
                newsItem.setSubtitle(subtitle);
                newsItem.setMid(mid);
                newsItem.setFavoriteDate(favorite_date);
                
                
                newsItemList.add(newsItem);
            } 
        }        
    }
    
    /**
     * Empties all three tables on the calling thread. Because favorite_id is AUTOINCREMENT, SQLite
     * does not hand the removed ids to later inserts.
     */
    public void deleteAll() { 
        mDb.delete(TABLE_NEWS, null, null);    
        mDb.delete(TABLE_WEEK, null, null); 
        mDb.delete(TABLE_MONTH_CONTENT, null, null); 
    }
   
    
    //关闭游标
    private void closeCursor(Cursor cursor) {
        // Lets callers pass a cursor that may be null without checking it themselves.
        if (cursor != null) {
            cursor.close();
        }
    }    
    
    Context mContext;
    
    //各表的列名
    private static final String TABLE_FAVORITE_TYPE = "favorite_type";
    private static final String TABLE_TITLE = "title";
    private static final String TABLE_PIC_URL = "pic_url";
    private static final String TABLE_NEWS_URL = "news_url";
    private static final String TABLE_SUMMARY = "summary";
    private static final String TABLE_DATE = "date";
    private static final String TABLE_VIEW_NUM = "view_num";
    private static final String TABLE_FAVORITE_DATE ="favorite_date";
    private static final String TABLE_WID ="wid";
    private static final String TABLE_SUBTITLE = "subtitle";
    private static final String TABLE_MID = "mid";
    
    /**
     * favorite_id is the first entry of every projection below, so position 0 is the row id in all
     * the readers.
     */
    private static final String TABLE_ID = "favorite_id";
    //表名
    public final String TABLE_NEWS = "favorite_news";
    public final String TABLE_WEEK = "favorite_week";
    public final String TABLE_MONTH_CONTENT = "favorite_month_content";
  
    private final int _ID = 0;
    private final int CIRCLE_LOCAL_JID = 1;
    private final int CIRCLE_JID = 2;
    private final int CIRCLE_NAME = 3;
    private final int CREATE_TIME = 4;
    private final int CIRCLE_MEMBERS = 5;
    private final int CIRCLE_CONFIG = 6;
    private final int CIRCLE_ICON_PATH = 7;
    private final int CIRCLE_ICON_URL = 8;
    private final int UNREAD_MSG_TOTAL = 9;
    private final int LAST_MSG_CONTENT = 10;
    private final int LAST_MSG_DATE = 11;
    private final int LAST_MSG_TYPE = 12;
    private final int LAST_MSG_USER = 13;
    private final int CIRCLE_STATUS = 14;
    private final int STATUS_MARK = 15;
    private final int IS_NEW = 16;
    private final int LAST_MSG_STATUS = 17;
    private final int LAST_SUCCESS_MSG_TIME = 18;
    
    //查询时取出的各表列
    private final String[] COLUMNS_NEWS = new String[] {
             TABLE_ID, TABLE_FAVORITE_TYPE, TABLE_TITLE, TABLE_PIC_URL, 
             TABLE_NEWS_URL, TABLE_SUMMARY, TABLE_DATE, TABLE_VIEW_NUM,
             TABLE_FAVORITE_DATE};
    /**
     * The readers fetch columns by position in these arrays, not by name. Reordering or inserting
     * an entry shifts every index used in the matching list reader and inflate method.
     */
    private final String[] COLUMNS_WEEK = new String[] {
            TABLE_ID, TABLE_FAVORITE_TYPE, TABLE_TITLE, TABLE_PIC_URL,
            TABLE_WID, TABLE_FAVORITE_DATE };
    private final String[] COLUMNS_MONTH_CONTENT = new String[] {
            TABLE_ID, TABLE_FAVORITE_TYPE, TABLE_TITLE, TABLE_PIC_URL,
            TABLE_SUBTITLE, TABLE_MID, TABLE_FAVORITE_DATE };
}
