/*
 * Keeps the user's seat bookings in a local SQLite table whose rows combine OrderInfo columns and
 * book_* detail columns. insertOrUpdate writes the order columns and the logged-in username, keyed
 * by orderId; insert writes the detail columns. select reads back the rows for the current
 * username and filters them by time and status. Each method opens the database and closes it
 * before returning.
 */
package cn.beltalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.beltalia.bean.OrderInfo;
import cn.beltalia.bean.TableRecord;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 订座记录模块数据库操作类
 * */
public class BookingTableHelper extends SQLiteOpenHelper {
	/**
	 * Set only by the one-argument constructor; the four-argument constructor leaves it null, and
	 * insertOrUpdate and select both read the login username through it.
	 */
	private PreferencesUtil mPreferencesUtil = null;

	public BookingTableHelper(Context context) {
		// Version 1 with an empty onUpgrade, so any schema change needs both a higher version and
		// upgrade code to reach existing installs.
		super(context, "tabrecord.db", null, 1);
		mPreferencesUtil = PreferencesUtil.getInstance(context);
	}

	public BookingTableHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is text and orderId has no unique constraint, so one row per order is kept
		// only by the update-then-insert in insertOrUpdate.
		String sql = "CREATE TABLE [tab_table] (" + "[_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "[book_date] VARCHAR(255), " + "[receive_time] VARCHAR(255), " + "[orderId] VARCHAR(255), "
				+ "[res_name] VARCHAR(255), " + "[tableName] VARCHAR(255), " + "[res_tel] VARCHAR(255)," + "[res_id] VARCHAR(255),"
				+ "[status] VARCHAR(255)," + "[username] VARCHAR(255)," + "[create_time] VARCHAR(255)," + "[book_res_hours] VARCHAR(255),"
				+ "[book_res_desc] VARCHAR(255)," + "[book_info_contact] VARCHAR(255)," + "[book_info_phone] VARCHAR(255),"
				+ "[book_info_num] VARCHAR(255)," + "[book_info_remark] VARCHAR(255)," + "[book_info_pic_url] VARCHAR(255)"
				+"); ";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 插入或者更新订座信息
	 * 
	 * @param ois
	 *            TableRecord
	 * */
	public void insertOrUpdate(List<TableRecord> ois) {
		// Upserts by orderId inside one transaction. Only order columns and username are written,
		// so an update leaves any book_* values already in the row unchanged.
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransaction();
			for (TableRecord tr : ois) {
				OrderInfo oi = tr.getOrderInfo();
				ContentValues values = new ContentValues();
				values.put("book_date", oi.getBook_date());
				values.put("receive_time", oi.getReceive_time());
				values.put("orderId", oi.getOrderId());
				values.put("res_name", oi.getRes_name());
				values.put("tableName", oi.getTableName());
				values.put("res_tel", oi.getRes_tel());
				values.put("status", oi.getStatus());
				values.put("res_id", oi.getRes_id());
				// Stamping the current login name is what lets select return only this user's
				// rows.
				values.put("username", mPreferencesUtil.getValue("key_login_username", ""));
				values.put("create_time", oi.getCreate_time());

				// update returns the number of rows matched; 0 means the order is new and gets
				// inserted, and if several rows share the id all of them are updated.
				long rows = db.update("tab_table", values, "orderId=?", new String[] { oi.getOrderId() });
				if (rows == 0) {
					db.insert("tab_table", null, values);
				}
			}
		} finally {
			// Because it sits in finally, the transaction is marked successful even when a record
			// throws, so rows written before the failure are committed while the exception still
			// propagates.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * Returns true only when exactly one row has this orderId and that literal remark; zero or two
	 * matching rows give false, and a null id gives false without opening the database.
	 */
	public boolean isInbook(String orderId){
		if(orderId!=null){
			SQLiteDatabase db = getReadableDatabase();
			Cursor c = db.rawQuery("select * from tab_table where orderId=? and book_info_remark='二维码订位'", new String[]{orderId});
			c.moveToFirst();
			if(c.getCount() == 1){
				c.close();
				db.close();
				return true;
			} else {
				c.close();
				db.close();
				return false;
			}
		}
		return false;
	}

	/**
	 * 查询用户订座信息
	 * 
	 * */
	public List<TableRecord> select() {

		SQLiteDatabase db = getReadableDatabase();
		 // Rows come newest first, since _id grows with each insert.
		 Cursor c = db.rawQuery("select * from tab_table where username=? order by _id desc",
		 new String[] { mPreferencesUtil.getValue("key_login_username", "") });

		List<TableRecord> trs = new ArrayList<TableRecord>();

		c.moveToFirst();

		while (c.isAfterLast() == false) {

			String book_date = c.getString(c.getColumnIndex("book_date"));
			String receive_time = c.getString(c.getColumnIndex("receive_time"));
			String orderId = c.getString(c.getColumnIndex("orderId"));
			String res_name = c.getString(c.getColumnIndex("res_name"));
			String tableName = c.getString(c.getColumnIndex("tableName"));
			String res_tel = c.getString(c.getColumnIndex("res_tel"));
			String create_time = c.getString(c.getColumnIndex("create_time"));
			String res_id = c.getString(c.getColumnIndex("res_id"));
			String status = c.getString(c.getColumnIndex("status"));
			String username = c.getString(c.getColumnIndex("username"));
			String book_res_hours = c.getString(c.getColumnIndex("book_res_hours"));
			String book_res_desc = c.getString(c.getColumnIndex("book_res_desc"));
			String book_info_contact = c.getString(c.getColumnIndex("book_info_contact"));
			String book_info_phone = c.getString(c.getColumnIndex("book_info_phone"));
			String book_info_num = c.getString(c.getColumnIndex("book_info_num"));
			String book_info_remark = c.getString(c.getColumnIndex("book_info_remark"));
			String book_info_pic_url = c.getString(c.getColumnIndex("book_info_pic_url"));
			OrderInfo oi = new OrderInfo(book_date, receive_time, orderId, res_name, tableName, res_tel, status,
					create_time, res_id);
			
			// Builds "book_date receive_time:00", e.g. receive_time "18:30" gives "... 18:30:00";
			// a row is kept only when DateTimeUtil.contrastTime returns true for this string.
			boolean isBooking = DateTimeUtil.contrastTime(oi.getBook_date() + " " + oi.getReceive_time() + ":00");
			TableRecord tr = new TableRecord();
			tr.setOrderInfo(oi);
			tr.setBook_info_contact(book_info_contact);
			tr.setBook_info_num(book_info_num);
			tr.setBook_info_phone(book_info_phone);
			tr.setBook_info_pic_url(book_info_pic_url);
			tr.setBook_info_remark(book_info_remark);
			tr.setBook_res_desc(book_res_desc);
			tr.setBook_res_hours(book_res_hours);
			// Rows whose status is "3" are dropped even when the time check passes.
			if (isBooking&&!status.equals("3")) {
				trs.add(tr);
			}
			c.moveToNext();
		}

		c.close();
		db.close();
		return trs;
	}

	/**
	 * Writes only the book_* columns, orderId and create_time; username is not set, so select
	 * skips this row until insertOrUpdate for the same orderId stamps the username and order
	 * fields onto it.
	 */
	public void insert(TableRecord tr) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("book_res_hours", tr.getBook_res_hours());
			values.put("book_res_desc", tr.getBook_res_desc());
			values.put("book_info_contact", tr.getBook_info_contact());
			values.put("book_info_phone", tr.getBook_info_phone());
			values.put("book_info_num", tr.getBook_info_num());
			values.put("book_info_remark", tr.getBook_info_remark());
			values.put("book_info_pic_url", tr.getBook_info_pic_url());
			values.put("orderId", tr.getOrderInfo().getOrderId());
			values.put("create_time", tr.getOrderInfo().getCreate_time());
			db.insert("tab_table", null, values);
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		db.close();
	}

	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		// The "1=1" clause matches every row, so all users' bookings are removed.
		db.delete("tab_table", "1=1", null);
		db.close();
	}

	public void delete(String orderId) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes every row with this orderId, duplicates included.
		db.delete("tab_table", "orderId=?", new String[] { orderId });
		db.close();
	}
}
