/*
 * Caches region records in SQLite using two tables of the same shape: tab_address holds the full
 * region list, queried by any column, and tab_own holds the one region chosen for the user. Each
 * method opens the database and closes it before it returns.
 */
package cn.beltalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.beltalia.bean.CityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表数据库操作类
 * */
public class CityDBHelper extends SQLiteOpenHelper {

	public CityDBHelper(Context context) {
		super(context, "address.db", null, 1);
	}

	public CityDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE [tab_address] (" + "[_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "[region_id] VARCHAR(255) NOT NULL, " + "[region_name] VARCHAR(255) NOT NULL, "
				+ "[level] VARCHAR(20) NOT NULL, " + "[parent_id] VARCHAR(255) NOT NULL); ";
		db.execSQL(sql);
		String sql1 = "CREATE TABLE [tab_own] (" + "[_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "[region_id] VARCHAR(255) NOT NULL, " + "[region_name] VARCHAR(255) NOT NULL, "
				+ "[level] VARCHAR(20) NOT NULL, " + "[parent_id] VARCHAR(255) NOT NULL); ";
		db.execSQL(sql1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Appends all regions in one transaction with no duplicate check, so loading the same list
	 * twice doubles the rows unless clear or delete runs first. Every column is NOT NULL; a bean
	 * with a null field makes SQLiteDatabase.insert return -1 for that row without throwing, and
	 * the loop continues.
	 */
	public void insertCityData(List<CityBean> cityData) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		for (CityBean cb : cityData) {
			ContentValues values = new ContentValues();
			values.put("region_id", cb.getRegion_id());
			values.put("region_name", cb.getRegion_name());
			values.put("level", cb.getLevel());
			values.put("parent_id", cb.getParent_id());
			db.insert("tab_address", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	public List<CityBean> select(String type, String type_id) {
		SQLiteDatabase db = getReadableDatabase();
		// type is spliced into the SQL as a column name, so it must be one of the table's columns,
		// for example select("parent_id", id) to list the children of a region; only type_id is
		// bound as a parameter.
		Cursor c = db.rawQuery("select * from tab_address where " + type + "=?", new String[] { type_id });

		List<CityBean> cbs = new ArrayList<CityBean>();
		c.moveToFirst();

		while (c.isAfterLast() == false) {
			String region_id = c.getString(c.getColumnIndex("region_id"));
			String region_name = c.getString(c.getColumnIndex("region_name"));
			String level = c.getString(c.getColumnIndex("level"));
			String parent_id = c.getString(c.getColumnIndex("parent_id"));
			CityBean cb = new CityBean(region_id, region_name, level, parent_id);
			cbs.add(cb);

			c.moveToNext();
		}
		c.close();
		db.close();
		return cbs;
	}

	/**
	 * Deleting first keeps tab_own at no more than one row. The delete and insert run without a
	 * transaction, so a failed insert leaves the table empty.
	 */
	public void insertOwnData(CityBean cb) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("tab_own", null, null);
		ContentValues values = new ContentValues();
		values.put("region_id", cb.getRegion_id());
		values.put("region_name", cb.getRegion_name());
		values.put("level", cb.getLevel());
		values.put("parent_id", cb.getParent_id());
		db.insert("tab_own", null, values);
		db.close();
	}

	/**
	 * Walks every row but keeps only the last one read; returns null when no region has been
	 * saved.
	 */
	public CityBean selectOwn() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("select * from tab_own", new String[] {});
		CityBean cb = null;
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			String region_id = c.getString(c.getColumnIndex("region_id"));
			String region_name = c.getString(c.getColumnIndex("region_name"));
			String level = c.getString(c.getColumnIndex("level"));
			String parent_id = c.getString(c.getColumnIndex("parent_id"));
			cb = new CityBean(region_id, region_name, level, parent_id);

			c.moveToNext();
		}
		c.close();
		db.close();
		return cb;
	}

	public void clear() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("tab_address", null, null);
		db.close();
	}

	public void delete(String level) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes only the cached regions at one level, for example before that level is loaded
		// again.
		db.delete("tab_address", "level=?", new String[] { level });
		db.close();
	}
}
