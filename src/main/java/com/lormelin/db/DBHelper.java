/*
 * Opens the app's SQLite database, named imotor at schema version 3, through one lazily created
 * helper per process. When the database is first created it builds the three favorites tables that
 * FavoriteDao uses: favorite_news, favorite_week and favorite_month_content. Each table starts
 * with an autoincrement favorite_id and a favorite_type column. These are followed by the fields
 * of its kind of item and a favorite_date text column.
 */
package com.lormelin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作基类
 */
public class DBHelper extends SQLiteOpenHelper {
    
    /**
     * There is one helper per process, and the application context of the first caller is kept for
     * the life of that helper.
     */
    private static DBHelper mDBHelper = null;
    
    /**
     * The first call builds the helper, and every later call returns that same instance.
     */
    public static DBHelper getDBHelper(Context context) {
        if (null == mDBHelper) {
            mDBHelper = new DBHelper(context);
        }
        return mDBHelper;
    }
    
    private DBHelper(Context context) {
        // SQLiteOpenHelper calls onCreate when the database file does not yet exist, and onUpgrade
        // when the stored version is below the 3 given here.
        super(context.getApplicationContext(), "imotor", null, 3);
        mContext = context.getApplicationContext();
    } 
    
    public Context getContext() {
        return mContext;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表平时要注意字段。
        String sqlNewsItem = "CREATE TABLE IF NOT EXISTS favorite_news(" +
                "favorite_id integer primary key autoincrement," +
                "favorite_type integer," +
                "title text," +
                "pic_url text," +
                "news_url text," +
                "summary text," +
                "date text," +
                "view_num integer," +
                "favorite_date text)";
        // IF NOT EXISTS lets each statement run against a database that already holds the table
        // without raising an error.
        db.execSQL(sqlNewsItem);
        
        String sqlWeeklyItem = "CREATE TABLE IF NOT EXISTS favorite_week(" +
                "favorite_id integer primary key autoincrement," +
                "favorite_type integer," +
                "title text," +
                "pic_url text," +
                "wid integer," +
                "favorite_date text)";
        db.execSQL(sqlWeeklyItem);
        
        String sqlMonthContentItem = "CREATE TABLE IF NOT EXISTS favorite_month_content(" +
                "favorite_id integer primary key autoincrement," +
                "favorite_type integer," +
                "title text," +
                "pic_url text," +
                "subtitle text," +
                "mid integer," +
                "favorite_date text)";
           db.execSQL(sqlMonthContentItem);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       
    }  
    
    private Context mContext;
}
