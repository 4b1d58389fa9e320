/*
 * Shows the user's table bookings. GetAvailableTable fetches orders, and its listener wraps each
 * OrderInfo in a TableRecord and shows them in recordListView. onCreate clears FoodApp's
 * bookNewTable flag and loads once; onStart reloads only while that flag is set. Tapping a row
 * that has an OrderInfo opens OrdersSelectActivity with the record.
 */
package cn.beltalia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.beltalia.FoodApp;
import cn.beltalia.R;
import cn.beltalia.adapter.BookingRecordAdatper;
import cn.beltalia.bean.OrderInfo;
import cn.beltalia.bean.TableRecord;
import cn.beltalia.db.BookingTableHelper;
import cn.beltalia.impl.GetAvailableTableListener;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.GetAvailableTable;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 预订记录
 */
public class TableRecordActivity extends BaseActivity {
	private FoodApp foodApp;
	private ProgressDialogUtil mProgressDialogUtil;
	private BookingTableHelper mTableHelper;
	private PreferencesUtil mPreferencesUtil;
	private ErrorCode mErrorCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table_record);
		foodApp = (FoodApp) getApplication();
		mErrorCode = ErrorCode.getInstance(this);
		mTableHelper = new BookingTableHelper(this);
		mPreferencesUtil = PreferencesUtil.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		// The flag is cleared before the first load, so the onStart that follows onCreate sees
		// false and does not load a second time.
		foodApp.setBookNewTable(false);

		getOrderList();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads only when FoodApp reports a new booking; otherwise the list from the last load
		// stays.
		if (foodApp.isBookNewTable())
			getOrderList();
	}

	/**
	 * 获取订单列表
	 */
	private void getOrderList() {
		// 重新读取前先收起旧列表：没有订座时监听不会被调用，取消了的订座不能还显示着
		aQuery.id(R.id.recordListView).gone();
		// Results arrive through the listener set below, so the availableTable override is left
		// empty.
		GetAvailableTable getAvailableTable = new GetAvailableTable(aQuery, "",
				"NQR") {
			@Override
			public void availableTable(OrderInfo orderInfo) {
			}
		};
		getAvailableTable.setAllRestaurant(true);
		getAvailableTable.setProgress(true);
		getAvailableTable
				.setGetAvailableTableListener(new GetAvailableTableListener() {
					@Override
					public void get(List<OrderInfo> availableBooking) {
						// A null or empty result leaves the list hidden, as getOrderList set it
						// gone.
						if (availableBooking != null
								&& availableBooking.size() > 0) {
							List<TableRecord> trs = new ArrayList<TableRecord>();
							for (OrderInfo oi : availableBooking) {
								TableRecord tr = new TableRecord();
								tr.setOrderInfo(oi);
								trs.add(tr);
							}
							// Passing false skips the database and shows the freshly wrapped
							// records directly.
							setRecordListView(trs, false);
						}
					}
				});
	}

	/**
	 * 设置预定记录列表
	 * 
	 * @param tableRecordList
	 *            预定记录
	 * @param update
	 *            true为读取数据库 false为读取本地数据
	 */
	private void setRecordListView(List<TableRecord> tableRecordList,
			boolean update) {
		// When update is true, the database contents are replaced by these records and then read
		// back. The caller's list is emptied, and the rows returned by select() are the ones
		// shown.
		if (update) {
			mTableHelper.deleteAll();
			mTableHelper.insertOrUpdate(tableRecordList);
			tableRecordList.clear();
			tableRecordList = mTableHelper.select();
		}
		// A new adapter is built on each call, replacing the previous one.
		BookingRecordAdatper recordAdatper = new BookingRecordAdatper(this,
				tableRecordList);
		// Shows the list again after getOrderList hid it.
		aQuery.id(R.id.recordListView).visible();
		aQuery.id(R.id.recordListView).adapter(recordAdatper);
		aQuery.id(R.id.recordListView).itemClicked(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {
						// The record comes from the row's tag under key_tag; rows whose record has
						// no OrderInfo do nothing when tapped.
						Object obj = view.getTag(R.string.key_tag);
						TableRecord tr = ((TableRecord) obj);
						OrderInfo or = tr.getOrderInfo();
						if (or != null) {
							Intent intent = new Intent(
									TableRecordActivity.this,
									OrdersSelectActivity.class);
							// The whole TableRecord travels as an extra, so it must be
							// Serializable or Parcelable for this putExtra overload.
							intent.putExtra("tableRecord", tr);
							startActivity(intent);
							((Activity) (aQuery.getContext()))
									.overridePendingTransition(R.anim.slide_right_in,
											R.anim.slide_left_out);
						}
					}
				});
	}
}
