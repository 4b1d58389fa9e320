/*
 * Keeps a local SQLite table, tab_order, with one row per ordered dish, and copies the order's
 * restaurant and table details onto every row. insert writes a batch of OrderBean objects in one
 * transaction. The select methods rebuild OrderBean lists from the rows and always filter by the
 * login username read from preferences. selectRecent and the one-argument selectReview first read
 * the newest row for a restaurant. They load that row's whole order only when
 * DateTimeUtil.isOver24Hours reports false for its create_time. update later sets a row's review
 * flag, using the _id that the select methods copied into each bean.
 */
package cn.beltalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.beltalia.bean.OrderBean;
import cn.beltalia.bean.OrderInfo;
import cn.beltalia.bean.cookAttrOptionBean;
import cn.beltalia.bean.cookTypeBean;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper that owns order.db; each public method gets its own database handle from
 * getReadableDatabase or getWritableDatabase instead of keeping one open.
 */
public class OrderDBHelper extends SQLiteOpenHelper {

    /**
     * Supplies the current user under "key_login_username"; every query binds it with a default of
     * "", so with no stored user the queries match rows whose username is "".
     */
    private PreferencesUtil mPreferencesUtil = null;

    /**
     * Uses file "order.db" at schema version 1; onCreate builds the table the first time the file
     * is created.
     */
    public OrderDBHelper(Context context) {
        super(context, "order.db", null, 1);
        mPreferencesUtil = PreferencesUtil.getInstance(context);
    }

    /**
     * Lets the caller choose the file name, cursor factory and version; because onUpgrade is
     * empty, a higher version leaves an existing table as it is.
     */
    public OrderDBHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
        mPreferencesUtil = PreferencesUtil.getInstance(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Stores all business fields as text and review as an integer flag; only the cook type and
        // cookAttrDesc columns may be null, so a bean with any other field null cannot be stored,
        // and SQLiteDatabase.insert reports that by returning -1 rather than throwing.
        String sql = "CREATE TABLE [tab_order] ([_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + "[create_time] VARCHAR(255) NOT NULL, [qty] VARCHAR(255) NOT NULL, [dishes_name] VARCHAR(255) NOT NULL, [amount] VARCHAR(255) NOT NULL, [dishesId] VARCHAR(255) NOT NULL,"
                + "[cookTypeId1] VARCHAR(255),[cookTypeName1] VARCHAR(255),[cookTypeWeight] VARCHAR(255),[cookAttrDesc] VARCHAR(255),"
                + "[ordersId] VARCHAR(255) NOT NULL, [book_date] VARCHAR(255) NOT NULL, [receive_time] VARCHAR(255) NOT NULL, [res_name] VARCHAR(255) NOT NULL, "
                + "[tableName] VARCHAR(255) NOT NULL, [res_tel] VARCHAR(255) NOT NULL, [res_id] VARCHAR(255) NOT NULL, [status] VARCHAR(255) NOT NULL, "
                + "[table_create_time] VARCHAR(255) NOT NULL, [review] INTEGER NOT NULL, [username] VARCHAR(255) NOT NULL); ";

        db.execSQL(sql);
    }

    /**
     * Does nothing on a version change, so schema changes only reach new installs where onCreate
     * runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Writes one row per bean, all inside a single transaction; each bean's getOrderTableInfo must
     * be non-null, since its fields are read without a check.
     */
    public void insert(List<OrderBean> obs) {
        SQLiteDatabase db = getWritableDatabase();
        // Groups every insert of the batch into one commit instead of one commit per row.
        db.beginTransaction();
        for (OrderBean ob : obs) {
            ContentValues values = new ContentValues();
            OrderInfo tableInfo = ob.getOrderTableInfo();
            values.put("create_time", ob.getCreate_time());
            values.put("ordersId", ob.getOrdersId());
            values.put("qty", ob.getQty());
            values.put("amount", ob.getAmount());
            values.put("dishesId", ob.getDishesId());
            values.put("dishes_name", ob.getDishes_name());
            values.put("username", ob.getUsername());
            values.put("book_date", tableInfo.getBook_date());
            values.put("receive_time", tableInfo.getReceive_time());
            values.put("res_name", tableInfo.getRes_name());
            values.put("tableName", tableInfo.getTableName());
            values.put("res_tel", tableInfo.getRes_tel());
            values.put("res_id", tableInfo.getRes_id());
            values.put("status", tableInfo.getStatus());
            values.put("table_create_time", tableInfo.getCreate_time());
            // Keeps only the first cook type of a dish; with none it stores empty strings, not
            // null.
            if (ob.getCookBeans() != null && ob.getCookBeans().size() > 0) {
                values.put("cookTypeId1", ob.getCookBeans().get(0).getCook_id());
                values.put("cookTypeName1", ob.getCookBeans().get(0).getCook_name());
                values.put("cookTypeWeight", ob.getCookBeans().get(0).getCook_weight());
            } else {
                values.put("cookTypeId1", "");
                values.put("cookTypeName1", "");
                values.put("cookTypeWeight", "");
            }

            // Flattens attribute names into one text separated by "、": names "A" and "B" build
            // "A、B、", and the substring then drops the one trailing separator character to leave
            // "A、B".
            if (ob.getCookAttrOptionBeans() != null && ob.getCookAttrOptionBeans().size() > 0) {
                String cookAttrDesc = "";
                for (cookAttrOptionBean cookAttrOptionBeans : ob.getCookAttrOptionBeans()) {
                    cookAttrDesc = cookAttrDesc + cookAttrOptionBeans.getAttr_name() + "、";
                }
                cookAttrDesc = cookAttrDesc.substring(0, cookAttrDesc.length() - 1);
                values.put("cookAttrDesc", cookAttrDesc);
            } else {
                values.put("cookAttrDesc", "");
            }
            // A new row always starts as not reviewed, which is what the review=0 filters in the
            // selectReview queries look for.
            values.put("review", 0);
            db.insert("tab_order", null, values);
        }
        // Marks the batch as successful so that endTransaction commits it; without this call,
        // endTransaction rolls every insert back.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Returns every row of one order (restaurant, order id, book date and receive time) for the
     * current user, newest row first, or an empty list when nothing matches.
     */
    public List<OrderBean> select(String res_id, String ordersId, String book_date, String receive_time) {

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from tab_order where res_id=? and ordersId=? and book_date=? and receive_time=? "
                        + "and username=? order by _id desc",
                new String[]{
                        res_id, ordersId, book_date, receive_time, mPreferencesUtil.getValue("key_login_username", "")});

        List<OrderBean> obs = new ArrayList<>();
        // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never runs and
        // the list stays empty.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String create_time = cursor.getString(cursor.getColumnIndex("create_time"));
            String orId = cursor.getString(cursor.getColumnIndex("ordersId"));
            String qty = cursor.getString(cursor.getColumnIndex("qty"));
            String amount = cursor.getString(cursor.getColumnIndex("amount"));
            String dishesId = cursor.getString(cursor.getColumnIndex("dishesId"));
            String dishes_name = cursor.getString(cursor.getColumnIndex("dishes_name"));

            String bookdate = cursor.getString(cursor.getColumnIndex("book_date"));
            String receivetime = cursor.getString(cursor.getColumnIndex("receive_time"));
            String res_name = cursor.getString(cursor.getColumnIndex("res_name"));
            String tableName = cursor.getString(cursor.getColumnIndex("tableName"));
            String res_tel = cursor.getString(cursor.getColumnIndex("res_tel"));
            String resid = cursor.getString(cursor.getColumnIndex("res_id"));
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String table_create_time = cursor.getString(cursor.getColumnIndex("table_create_time"));

            //变量，1则已点评，0为未点评
            String review = cursor.getString(cursor.getColumnIndex("review"));
            String user_name = cursor.getString(cursor.getColumnIndex("username"));

            //变量，数据库id
            int _id = cursor.getInt(cursor.getColumnIndex("_id"));

            String cookTypeId1 = cursor.getString(cursor.getColumnIndex("cookTypeId1"));
            String cookTypeName1 = cursor.getString(cursor.getColumnIndex("cookTypeName1"));
            String cookTypeWeight = cursor.getString(cursor.getColumnIndex("cookTypeWeight"));
            List<cookTypeBean> cookTypeBeans = new ArrayList<>();
            // Rows written by insert hold "" rather than null when a dish had no cook type, so
            // this check still passes and adds a cookTypeBean with empty fields; the list is empty
            // only when the stored id is null.
            if (cookTypeId1 != null) {
                cookTypeBean cookTypeBean = new cookTypeBean();
                cookTypeBean.setCook_id(cookTypeId1);
                cookTypeBean.setCook_name(cookTypeName1);
                cookTypeBean.setCook_weight(cookTypeWeight);
                cookTypeBeans.add(cookTypeBean);
            }
            String cookAttrDesc = cursor.getString(cursor.getColumnIndex("cookAttrDesc"));

            // Passes cookAttrDesc on as the joined text built by insert, not as a list of
            // attribute beans.
            OrderBean ob = new OrderBean(dishesId, amount, qty, orId,
                    create_time, dishes_name, user_name, review, cookTypeBeans, cookAttrDesc);

            // Copies the row key into the bean; update needs this value to change the review flag
            // of this dish.
            ob.set_id(_id);

            // Rebuilds the shared order details from this row, so each bean carries its own
            // OrderInfo copy.
            OrderInfo tableInfo = new OrderInfo(bookdate, receivetime, orId, res_name, tableName, res_tel, status, table_create_time, resid);
            ob.setOrderTableInfo(tableInfo);
            obs.add(ob);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();
        return obs;

    }

    /**
     * Finds the current user's newest row for the restaurant. It returns null when there is no
     * such row or when isOver24Hours says that row's create_time is past 24 hours. Otherwise it
     * returns all rows of that row's order through select. Any exception from the time check
     * passes to the caller.
     */
    public List<OrderBean> selectRecent(String resId) throws Exception {
        List<OrderBean> obs = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from tab_order where username=? and res_id=? order by _id desc limit 1",
                new String[]{mPreferencesUtil.getValue("key_login_username", ""), resId});
        cursor.moveToFirst();
        // Returns before the four key columns are read, since the cursor has no row to read them
        // from.
        if (cursor.getCount() == 0) {
            return null;
        }
        String create_time = cursor.getString(cursor.getColumnIndex("create_time"));
        String orId = cursor.getString(cursor.getColumnIndex("ordersId"));
        String bookdate = cursor.getString(cursor.getColumnIndex("book_date"));
        String receivetime = cursor.getString(cursor.getColumnIndex("receive_time"));

        // Reads the time check while the cursor is still open; the cursor and handle are then
        // closed before select opens its own.
        boolean isOver = DateTimeUtil.isOver24Hours(create_time);
        cursor.close();
        db.close();
        if (!isOver) {
            obs = select(resId, orId, bookdate, receivetime);
        }
        return obs;
    }

    /**
     * Works like selectRecent, but the newest row must also have review=0, and the private
     * overload keeps only the unreviewed dishes of that order, so the caller gets just the dishes
     * still waiting for a review.
     */
    public List<OrderBean> selectReview(String res_id) throws Exception {
        List<OrderBean> obs = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from tab_order where username=? and review=0  and res_id=? order by _id desc limit 1",
                new String[]{mPreferencesUtil.getValue("key_login_username", ""), res_id});
        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            return null;
        }
        String create_time = cursor.getString(cursor.getColumnIndex("create_time"));
        String orId = cursor.getString(cursor.getColumnIndex("ordersId"));
        String bookdate = cursor.getString(cursor.getColumnIndex("book_date"));
        String receivetime = cursor.getString(cursor.getColumnIndex("receive_time"));

        boolean isOver = DateTimeUtil.isOver24Hours(create_time);
        cursor.close();
        db.close();
        if (!isOver) {
            obs = selectReview(res_id, orId, bookdate, receivetime);
        }
        return obs;
    }

    /**
     * Finds the newest row of a given order for the current user and returns null if there is
     * none. Otherwise it returns all rows of that order through selectReview_2, with no review
     * filter. The row's age has no effect on the result, because the value of the time check is
     * not used.
     */
    public List<OrderBean> selectReview(String res_id, String orderId) throws Exception {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from tab_order where username=?  and res_id=? and ordersId=? order by _id desc limit 1",
                new String[]{mPreferencesUtil.getValue("key_login_username", ""), res_id, orderId});
        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            return null;
        }
        String create_time = cursor.getString(cursor.getColumnIndex("create_time"));
        String orId = cursor.getString(cursor.getColumnIndex("ordersId"));
        String bookdate = cursor.getString(cursor.getColumnIndex("book_date"));
        String receivetime = cursor.getString(cursor.getColumnIndex("receive_time"));

        // This call can still throw out of the method even though its value is not used.
        DateTimeUtil.isOver24Hours(create_time);
        cursor.close();
        db.close();
        return selectReview_2(res_id, orId, bookdate, receivetime);
    }

    /**
     * Same row-to-bean mapping as select, with review=0 added, so dishes already marked reviewed
     * are left out.
     */
    private List<OrderBean> selectReview(String res_id, String ordersId, String book_date, String receive_time) {

        SQLiteDatabase db = getReadableDatabase();
        // Matches on all four order keys plus the username, so rows from another user with the
        // same order id are not returned.
        Cursor cursor = db.rawQuery("select * from tab_order where res_id=? and ordersId=? and book_date=? and receive_time=? "
                        + "and username=? and review=0 order by _id desc",
                new String[]{
                        res_id, ordersId, book_date, receive_time, mPreferencesUtil.getValue("key_login_username", "")});

        List<OrderBean> obs = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String create_time = cursor.getString(cursor.getColumnIndex("create_time"));
            String orId = cursor.getString(cursor.getColumnIndex("ordersId"));
            String qty = cursor.getString(cursor.getColumnIndex("qty"));
            String amount = cursor.getString(cursor.getColumnIndex("amount"));
            String dishesId = cursor.getString(cursor.getColumnIndex("dishesId"));
            String dishes_name = cursor.getString(cursor.getColumnIndex("dishes_name"));

            String bookdate = cursor.getString(cursor.getColumnIndex("book_date"));
            String receivetime = cursor.getString(cursor.getColumnIndex("receive_time"));
            String res_name = cursor.getString(cursor.getColumnIndex("res_name"));
            String tableName = cursor.getString(cursor.getColumnIndex("tableName"));
            String res_tel = cursor.getString(cursor.getColumnIndex("res_tel"));
            String resid = cursor.getString(cursor.getColumnIndex("res_id"));
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String table_create_time = cursor.getString(cursor.getColumnIndex("table_create_time"));

            //变量，1则已点评，0为未点评
            String review = cursor.getString(cursor.getColumnIndex("review"));
            String user_name = cursor.getString(cursor.getColumnIndex("username"));

            //变量，数据库id
            int _id = cursor.getInt(cursor.getColumnIndex("_id"));

            String cookTypeId1 = cursor.getString(cursor.getColumnIndex("cookTypeId1"));
            String cookTypeName1 = cursor.getString(cursor.getColumnIndex("cookTypeName1"));
            String cookTypeWeight = cursor.getString(cursor.getColumnIndex("cookTypeWeight"));
            List<cookTypeBean> cookTypeBeans = new ArrayList<>();
            if (cookTypeId1 != null) {
                cookTypeBean cookTypeBean = new cookTypeBean();
                cookTypeBean.setCook_id(cookTypeId1);
                cookTypeBean.setCook_name(cookTypeName1);
                cookTypeBean.setCook_weight(cookTypeWeight);
                cookTypeBeans.add(cookTypeBean);
            }
            String cookAttrDesc = cursor.getString(cursor.getColumnIndex("cookAttrDesc"));

            OrderBean ob = new OrderBean(dishesId, amount, qty, orId,
                    create_time, dishes_name, user_name, review, cookTypeBeans, cookAttrDesc);

            ob.set_id(_id);

            OrderInfo tableInfo = new OrderInfo(bookdate, receivetime, orId, res_name, tableName, res_tel, status, table_create_time, resid);
            ob.setOrderTableInfo(tableInfo);
            obs.add(ob);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();
        return obs;

    }

    /**
     * Runs the same query and mapping as select, so reviewed and unreviewed rows are both
     * returned, newest first.
     */
    private List<OrderBean> selectReview_2(String res_id, String ordersId, String book_date, String receive_time) {

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from tab_order where res_id=? and ordersId=? and book_date=? and receive_time=? "
                        + "and username=? order by _id desc",
                new String[]{
                        res_id, ordersId, book_date, receive_time, mPreferencesUtil.getValue("key_login_username", "")});

        List<OrderBean> obs = new ArrayList<>();
        // An order with no remaining rows yields an empty list here, unlike the null returned by
        // the callers' early exits.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String create_time = cursor.getString(cursor.getColumnIndex("create_time"));
            String orId = cursor.getString(cursor.getColumnIndex("ordersId"));
            String qty = cursor.getString(cursor.getColumnIndex("qty"));
            String amount = cursor.getString(cursor.getColumnIndex("amount"));
            String dishesId = cursor.getString(cursor.getColumnIndex("dishesId"));
            String dishes_name = cursor.getString(cursor.getColumnIndex("dishes_name"));

            String bookdate = cursor.getString(cursor.getColumnIndex("book_date"));
            String receivetime = cursor.getString(cursor.getColumnIndex("receive_time"));
            String res_name = cursor.getString(cursor.getColumnIndex("res_name"));
            String tableName = cursor.getString(cursor.getColumnIndex("tableName"));
            String res_tel = cursor.getString(cursor.getColumnIndex("res_tel"));
            String resid = cursor.getString(cursor.getColumnIndex("res_id"));
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String table_create_time = cursor.getString(cursor.getColumnIndex("table_create_time"));

            //变量，1则已点评，0为未点评
            String review = cursor.getString(cursor.getColumnIndex("review"));
            String user_name = cursor.getString(cursor.getColumnIndex("username"));

            //变量，数据库id
            int _id = cursor.getInt(cursor.getColumnIndex("_id"));

            String cookTypeId1 = cursor.getString(cursor.getColumnIndex("cookTypeId1"));
            String cookTypeName1 = cursor.getString(cursor.getColumnIndex("cookTypeName1"));
            String cookTypeWeight = cursor.getString(cursor.getColumnIndex("cookTypeWeight"));
            List<cookTypeBean> cookTypeBeans = new ArrayList<>();
            if (cookTypeId1 != null) {
                cookTypeBean cookTypeBean = new cookTypeBean();
                cookTypeBean.setCook_id(cookTypeId1);
                cookTypeBean.setCook_name(cookTypeName1);
                cookTypeBean.setCook_weight(cookTypeWeight);
                cookTypeBeans.add(cookTypeBean);
            }
            String cookAttrDesc = cursor.getString(cursor.getColumnIndex("cookAttrDesc"));

            OrderBean ob = new OrderBean(dishesId, amount, qty, orId,
                    create_time, dishes_name, user_name, review, cookTypeBeans, cookAttrDesc);

            ob.set_id(_id);

            OrderInfo tableInfo = new OrderInfo(bookdate, receivetime, orId, res_name, tableName, res_tel, status, table_create_time, resid);
            ob.setOrderTableInfo(tableInfo);
            obs.add(ob);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();
        return obs;

    }

    /**
     * Sets the review column of the one row whose _id matches to goal; an _id with no row changes
     * nothing and raises no error.
     */
    public void update(int _id, int goal) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("review", goal);
        // Binds the key as text through String.valueOf, and SQLite still matches it against the
        // integer _id column.
        db.update("tab_order", values, "_id=?", new String[]{String.valueOf(_id)});
        db.close();
    }

}
