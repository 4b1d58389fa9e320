/*
 * Shows tables already fetched for a chosen date, taken from the BookSeatItem extra instead of a
 * server request. As in BookingSeatsActivity, the last seat item holds the room and hall counts
 * and is removed before use, and the header combines a formatted date with those counts. roomType
 * decides the tabs: 0 gives all, rooms and hall; 1 gives only rooms; 2 gives only hall; any other
 * value leaves the pager with no tabs. The date is also turned into a timestamp and passed to the
 * adapter.
 */
package cn.beltalia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import cn.beltalia.FoodApp;
import cn.beltalia.R;
import cn.beltalia.adapter.BookingSeatsAdatper;
import cn.beltalia.bean.BookSeatItem;
import cn.beltalia.bean.BookingSeatsItem;
import cn.beltalia.bean.BookingSeatsKeyValue;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.util.DateTimeUtil;

import com.androidquery.AQuery;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BookingSeatsOnLineActivity extends BaseActivity {
	private Context context;
	private AQuery aQuery = null;
	private String restaurantID = "";
	private ViewPager mViewPager;
	private FoodApp foodApp;
	private RestaurantDetail mRestaurantDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_booking_seats);
		aQuery = new AQuery(this);
		context = this;
		foodApp = (FoodApp) getApplication();
		// Registers this screen with the application object.
		foodApp.addActivity(this);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		List<BookingSeatsKeyValue> mList = new ArrayList<BookingSeatsKeyValue>();
		Intent get_intent = getIntent();
		restaurantID = get_intent.getStringExtra("restaurantID");
		mRestaurantDetail = (RestaurantDetail) get_intent.getSerializableExtra("RestaurantDetail");
		BookSeatItem mBookSeatItem = (BookSeatItem) get_intent.getSerializableExtra("BookSeatItem");
		int roomType = mBookSeatItem.getRoomType();
		LinkedList<BookingSeatsItem> seatList = mBookSeatItem.getmBItems();
		// 最后一条为包间与大厅数量
		BookingSeatsItem mBookingSeatsItem = seatList.getLast();
		
		String hall_count = mBookingSeatsItem.getHall_count().trim();
		String room_count = mBookingSeatsItem.getRoom_count().trim();

		if (TextUtils.isEmpty(hall_count)) {
			hall_count = "0";
		}
		if (TextUtils.isEmpty(room_count)) {
			room_count = "0";
		}
		seatList.removeLast();
		String dtime = mBookSeatItem.getDtime();
		// If formatting fails, the raw dtime string is shown unchanged.
		try {
			dtime = DateTimeUtil.getDateFormat1(dtime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		aQuery.id(R.id.tableTipView).text(
				dtime + "有" + room_count + "个包间，" + hall_count + "个大厅桌子");
		if (roomType == 0) {
			// 所有桌子
			List<BookingSeatsItem> hallList = new ArrayList<BookingSeatsItem>();
			List<BookingSeatsItem> roomList = new ArrayList<BookingSeatsItem>();
			// Items without a table id, or with a type other than "1" or "2", stay only in the
			// all-tables tab.
			for (BookingSeatsItem mBookingSeatsItem2 : seatList) {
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
					"所有", seatList);
			// 包间数据
			BookingSeatsKeyValue mBookingSeatsKeyValuePrivate = new BookingSeatsKeyValue(
					"房间", roomList);
			// 大厅数据
			BookingSeatsKeyValue mBookingSeatsKeyValueHall = new BookingSeatsKeyValue(
					"大厅", hallList);

			mList.add(mBookingSeatsKeyValueAll);
			mList.add(mBookingSeatsKeyValuePrivate);
			mList.add(mBookingSeatsKeyValueHall);

		} else if (roomType == 1) {
			// 包间
			BookingSeatsKeyValue mBookingSeatsKeyValuePrivate = new BookingSeatsKeyValue(
					"房间", seatList);
			// With roomType 1 or 2, the whole list forms the single tab, and no item's type is
			// checked.
			mList.add(mBookingSeatsKeyValuePrivate);
		} else if (roomType == 2) {
			// 大厅
			BookingSeatsKeyValue mBookingSeatsKeyValueHall = new BookingSeatsKeyValue(
					"大厅", seatList);
			mList.add(mBookingSeatsKeyValueHall);
		}
		// The timestamp is parsed from the raw dtime, not the formatted text, and is passed to the
		// adapter in the place where BookingSeatsActivity passes -1.
		long mDate = DateTimeUtil.getTimestamp(mBookSeatItem.getDtime());

		BookingSeatsAdatper seatsAdatper = new BookingSeatsAdatper(context,
				mList, restaurantID, mRestaurantDetail, mDate);
		mViewPager.setAdapter(seatsAdatper);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);
	}
}
