/*
 * Keeps one row per message column in the tab_subject table of subject.db, so the message list
 * shows each column's latest item with a read flag. insertSubject replaces or adds a column's row,
 * the upDateIsRead methods clear the flag through setRead, and selectAll returns rows in insertion
 * order. Every method opens its own database handle and closes it before returning.
 */
package cn.beltalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.beltalia.bean.SubjectBean;

import java.util.LinkedList;

/**
 * 消息列表数据库操作类。每个栏目一行，isRead为"1"表示未读。
 * 固定栏目："-1" 行业资讯（建表时加入），"-2" 消费记录（登录后initConsume加入）
 */
public class SubjectDBHelper extends SQLiteOpenHelper {

	public SubjectDBHelper(Context context) {
		// Version 1 with an empty onUpgrade: raising this number would run onUpgrade and leave the
		// table unchanged.
		super(context, "subject.db", null, 1);
	}

	public SubjectDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE [tab_subject] (" + "[_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "[id] VARCHAR(255), " + "[type] VARCHAR(20), " + "[title] VARCHAR(255), "
				+ "[columnName] VARCHAR(255), " + "[column_id] VARCHAR(255) NOT NULL, "
				+ "[column_type] VARCHAR(20), " + "[create_time] VARCHAR(255), " + "[isRead] VARCHAR(20), "
				+ "[logoURL] VARCHAR(255), " + "[res_name] VARCHAR(255)); ";
		// onCreate runs only when the database file is first created, so the industry news row is
		// seeded exactly once.
		db.execSQL(sql);
		ContentValues values = new ContentValues();
		values.put("column_id", "-1");
		values.put("columnName", "行业资讯");
		values.put("isRead", "0");
		db.insert("tab_subject", null, values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 加入“消费记录”栏目（已有则不变）
	 */
	public void initConsume() {
		SQLiteDatabase db = getWritableDatabase();
		// The count check makes repeated calls harmless: the row is added only the first time.
		Cursor c = db.rawQuery("select * from tab_subject where column_id=?", new String[] { "-2" });
		if (c.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("column_id", "-2");
			values.put("columnName", "消费记录");
			values.put("isRead", "0");
			db.insert("tab_subject", null, values);
		}
		c.close();
		db.close();
	}

	/**
	 * 新消息：替换同一栏目的那一行（显示该栏目最新的一条），没有则新加，都标为未读
	 */
	public void insertSubject(SubjectBean sb) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", sb.getId());
		values.put("type", sb.getType());
		values.put("title", sb.getTitle());
		values.put("columnName", sb.getColumnName());
		// A null column id becomes an empty string to satisfy the NOT NULL constraint; every such
		// message then updates the same row.
		values.put("column_id", sb.getColumn_id() == null ? "" : sb.getColumn_id());
		values.put("column_type", sb.getColumn_type());
		values.put("create_time", sb.getCreate_time());
		values.put("isRead", "1");
		values.put("logoURL", sb.getLogoURL());
		values.put("res_name", sb.getRes_name());
		// Update first, insert only if nothing matched: a new message for column 5 overwrites that
		// column's row, so this path never adds a second row for a column already present.
		int rows = db.update("tab_subject", values, "column_id=?", new String[] { values.getAsString("column_id") });
		if (rows == 0) {
			db.insert("tab_subject", null, values);
		}
		db.close();
	}

	/**
	 * 删除该id的消息
	 */
	public void deleteSubject(SubjectBean sb) {
		SQLiteDatabase db = getWritableDatabase();
		// Matches on the message id, not column_id; the seeded rows have a null id, which never
		// equals a bound argument, so they are never deleted here.
		db.delete("tab_subject", "id=?", new String[] { String.valueOf(sb.getId()) });
		db.close();
	}

	/**
	 * 全部消息，按加入的先后
	 */
	public LinkedList<SubjectBean> selectAll() {
		LinkedList<SubjectBean> temp = new LinkedList<SubjectBean>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("select * from tab_subject order by _id", null);
		// On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			SubjectBean sb = new SubjectBean();
			sb.setId(c.getString(c.getColumnIndex("id")));
			sb.setType(c.getString(c.getColumnIndex("type")));
			sb.setTitle(c.getString(c.getColumnIndex("title")));
			sb.setColumnName(c.getString(c.getColumnIndex("columnName")));
			sb.setColumn_id(c.getString(c.getColumnIndex("column_id")));
			sb.setColumn_type(c.getString(c.getColumnIndex("column_type")));
			sb.setCreate_time(c.getString(c.getColumnIndex("create_time")));
			sb.setIsRead(c.getString(c.getColumnIndex("isRead")));
			sb.setLogoURL(c.getString(c.getColumnIndex("logoURL")));
			sb.setRes_name(c.getString(c.getColumnIndex("res_name")));
			temp.add(sb);
			c.moveToNext();
		}
		c.close();
		db.close();
		return temp;
	}

	/**
	 * 该栏目标为已读
	 */
	public void upDateIsRead(String columnId) {
		setRead("column_id=?", new String[] { String.valueOf(columnId) });
	}

	/**
	 * 该资讯（栏目类型"0"）标为已读
	 */
	public void upDateIsRead2(String id) {
		// Both conditions must hold, so the same id under another column type stays unread.
		setRead("column_type=? and id=?", new String[] { "0", String.valueOf(id) });
	}

	/**
	 * 礼品券栏目（栏目类型"3"）标为已读
	 */
	public void upDateIsRead3() {
		setRead("column_type=?", new String[] { "3" });
	}

	/**
	 * Shared by the three upDateIsRead variants: writes isRead "0" to every row matching the
	 * clause, and does nothing when none match.
	 */
	private void setRead(String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isRead", "0");
		db.update("tab_subject", values, whereClause, whereArgs);
		db.close();
	}
}
