/*
 * Records which news ids the user has read, in a single SQLite table of id strings. The insert
 * methods add ids, selectAll lists them, and isNotRead checks a batch of news items against them.
 * Every method opens the database, uses a transaction and closes it before returning.
 */
package cn.beltalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.beltalia.bean.NewsBean;

import java.util.ArrayList;
import java.util.List;

public class NewsDBHelper extends SQLiteOpenHelper {

	public NewsDBHelper(Context context) {
		super(context, "news.db", null, 1);
	}

	public NewsDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE [tab_news] (" + "[_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "[news_id] VARCHAR(255) NOT NULL); ";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores news ids. Repeated ids add rows, which selectAll returns again;
	 * isNotRead only tests presence.
	 */
	public void insertReadNews(List<NewsBean> nbs) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		for (NewsBean nb : nbs) {
			ContentValues values = new ContentValues();
			values.put("news_id", nb.getId());
			db.insert("tab_news", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Single-id form of the batch insert; it likewise adds a new row even when the id is already
	 * stored.
	 */
	public void insertReadNews(String id) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		ContentValues values = new ContentValues();
		values.put("news_id", id);
		db.insert("tab_news", null, values);

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Returns every stored id in table scan order, repeats included, and an empty list when
	 * nothing has been read.
	 */
	public List<String> selectAll() {
		List<String> temp = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		Cursor c = db.rawQuery("select * from tab_news", null);
		c.moveToFirst();
		while (c.isAfterLast() == false) {

			temp.add(c.getString(c.getColumnIndex("news_id")));

			c.moveToNext();
		}
		c.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return temp;
	}

	/**
	 * 是否有未看的信息
	 */
	public boolean isNotRead(List<NewsBean> nbs) {
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		for (NewsBean nb : nbs) {
			String id = nb.getId();
			Cursor c = db.rawQuery("select * from tab_news where news_id=?", new String[] { id });
			c.moveToFirst();
			// Only presence matters here, so an id stored several times still counts as read.
			if (c.getCount() == 0) {
				c.close();
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				return true;
			} else {
				c.close();
			}

		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return false;
	}
}
