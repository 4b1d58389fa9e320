/*
 * Loads one restaurant's table list from the server and shows it in three tabs: all tables,
 * private rooms and hall tables. onCreate builds an empty tab list, binds the adapter and tab
 * indicator to it, then calls getTableList. The HTTP callback fills that same list and notifies
 * both views. The last item of the response carries the room and hall counts rather than a table,
 * so it is read for the header text and removed before the tabs are built.
 */
package cn.beltalia.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import cn.beltalia.R;
import cn.beltalia.adapter.BookingSeatsAdatper;
import cn.beltalia.bean.BookingSeatsItem;
import cn.beltalia.bean.BookingSeatsKeyValue;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.ProgressDialogUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BookingSeatsActivity extends BaseActivity {
	/**
	 * Tab entries shared with seatsAdatper; the callback appends to this list rather than
	 * replacing it, so the adapter sees the new entries.
	 */
	private List<BookingSeatsKeyValue> mList;
	private TabPageIndicator indicator;
	private ViewPager mViewPager;
	private BookingSeatsAdatper seatsAdatper;
	private ErrorCode mErrorCode;// 显示错误代码
	private String restaurantID = "";
	private ProgressDialogUtil mProgressDialogUtil;
	private RestaurantDetail mRestaurantDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_seats_activity);
		this.setTitle(null);
		mList = new ArrayList<BookingSeatsKeyValue>();
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		restaurantID = getIntent().getStringExtra("restaurantID");
		mRestaurantDetail = (RestaurantDetail) getIntent()
				.getSerializableExtra("RestaurantDetail");
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		seatsAdatper = new BookingSeatsAdatper(this, mList, restaurantID,
				mRestaurantDetail, -1);
		mViewPager.setAdapter(seatsAdatper);
		indicator.setViewPager(mViewPager);
		mErrorCode = ErrorCode.getInstance(BookingSeatsActivity.this);
		mProgressDialogUtil = ProgressDialogUtil
				.getInstance(BookingSeatsActivity.this);
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		getTableList();

	}

	private void getTableList() {
		// The dialog is dismissed at the start of the callback, before any error check, so it
		// closes whatever the result.
		mProgressDialogUtil.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("res_id", restaurantID);
		HttpUtil<LinkedList<BookingSeatsItem>> httpUtil = new HttpUtil<LinkedList<BookingSeatsItem>>(
				aQuery, new TypeToken<LinkedList<BookingSeatsItem>>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<BookingSeatsItem>>() {
			@Override
			public void abort() {
			}

			// The parameter mList hides the field of the same name, which is why the tab list is
			// reached through BookingSeatsActivity.this.
			@Override
			public void callback(String url,
					String html, LinkedList<BookingSeatsItem> mList,
					AjaxStatus status) {

				mProgressDialogUtil.dismiss();

				int code = status.getCode();
				if (code != 200 && html == null) {
					mErrorCode.showHttpError(code);
					return;
				}
				if (mErrorCode.show(html)) {
					return;
				}

				if (mList != null) {
					// 最后一条获取包间与大厅数据
					BookingSeatsItem mBookingSeatsItem = mList.getLast();
					String hall_count = "";
					if(mBookingSeatsItem.getHall_count()!=null){
						hall_count = mBookingSeatsItem.getHall_count().trim();
					}
					String room_count = "";
					if(mBookingSeatsItem.getRoom_count()!=null){
						room_count = mBookingSeatsItem.getRoom_count().trim();
					}
					
					// Missing or blank counts show as "0"; for example, a null room count and a
					// hall count of "12" give "有0个包间，12个大厅桌子".
					if (TextUtils.isEmpty(hall_count)) {
						hall_count = "0";
					}
					if (TextUtils.isEmpty(room_count)) {
						room_count = "0";
					}
					mList.removeLast();
					aQuery.id(R.id.tableTipView).text("有"+room_count+"个包间，"+hall_count+"个大厅桌子");
					List<BookingSeatsItem> hallList = new ArrayList<BookingSeatsItem>();
					List<BookingSeatsItem> roomList = new ArrayList<BookingSeatsItem>();
					
					// Type "2" goes to the hall tab and "1" to the room tab; items without a table
					// id, or of any other type, appear only under "所有".
					for (BookingSeatsItem mBookingSeatsItem2 : mList) {
						if(mBookingSeatsItem2.getTableId()!=null){
							String type = mBookingSeatsItem2.getType().trim();
							if(type.equals(String.valueOf(2))){
								hallList.add(mBookingSeatsItem2);
							}else if(type.equals(String.valueOf(1))){
								roomList.add(mBookingSeatsItem2);
							}
						}
					}

					// 全部数据
					BookingSeatsKeyValue mBookingSeatsKeyValueAll = new BookingSeatsKeyValue(
							"所有", mList);
					// 包间数据
					BookingSeatsKeyValue mBookingSeatsKeyValuePrivate = new BookingSeatsKeyValue(
							"房间", roomList);
					// 大厅数据
					BookingSeatsKeyValue mBookingSeatsKeyValueHall = new BookingSeatsKeyValue(
							"大厅", hallList);

					// The tabs appear in the order all, rooms, hall.
					BookingSeatsActivity.this.mList
							.add(mBookingSeatsKeyValueAll);
					BookingSeatsActivity.this.mList
							.add(mBookingSeatsKeyValuePrivate);
					BookingSeatsActivity.this.mList.add(mBookingSeatsKeyValueHall);
					seatsAdatper.notifyDataSetChanged();
					indicator.notifyDataSetChanged();
				}else{
					// A null list is reported through the error-code display with code "-10".
					mErrorCode.show("-10");
				}

			}

			@Override
			public void initAjaxCallback(AjaxCallback<?> mAjaxCallback) {
				
			}
		});
		// The request sends only res_id as a parameter.
		httpUtil.get(Constants.getUrl(getApplicationContext(),
				"/index.php/GetData133/getTableList"), params);
	}
}
