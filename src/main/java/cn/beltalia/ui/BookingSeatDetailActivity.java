/*
 * Shows one bookable table from a list passed in the launching intent and lets the user step
 * through neighbouring tables, view their photos, and either call the restaurant or go on to
 * confirm a booking. onCreate reads the extras and wires the buttons, then setCurrentPage renders
 * the table at currentIndex. setCurrentPage also rebuilds the photo pager, and getPic fills it
 * asynchronously. The previous and next handlers set up in changPage move currentIndex and call
 * setCurrentPage again, so currentItem, mDetailList and the pager adapter are all replaced on
 * every step.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import cn.beltalia.R;
import cn.beltalia.adapter.AlbumPicAdatper;
import cn.beltalia.bean.BookingSeatsItem;
import cn.beltalia.bean.BusinessAlbumDetail;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.GetPicById;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.List;

public class BookingSeatDetailActivity extends BaseActivity {
	/**
	 * Tables received as the "Seats" extra; the previous and next handlers keep currentIndex
	 * between 0 and size-1.
	 */
	private List<BookingSeatsItem> mList;
	private int currentIndex;
	/**
	 * Table shown at currentIndex; setCurrentPage refreshes it, and it is sent to the confirm
	 * screen as the "seat" extra.
	 */
	private BookingSeatsItem currentItem;
	private RestaurantDetail mRestaurantDetail;
	private ProgressDialogUtil mProgressDialogUtil;
	private ViewPager mCoverView;
	/**
	 * "0" turns the booking button into a phone call; any other value opens the confirm screen.
	 */
	private String isBook ="";
	private String restaurantID = "";
	private String timestamp = "";
	private ErrorCode mErrorCode;// 显示错误代码
	private AlbumPicAdatper mCoverAdatper;
	/**
	 * Photo list for the current table; a new list is created on every page change, which lets
	 * getPic recognise responses for a table no longer shown.
	 */
	private List<BusinessAlbumDetail> mDetailList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_seat_detail);
		Intent intent = getIntent();
		mList = (List<BookingSeatsItem>) intent.getSerializableExtra("Seats");
		currentIndex = intent.getIntExtra("index", 0);
		restaurantID = intent.getStringExtra("restaurantID");
		timestamp = intent.getStringExtra("timestamp");
		mRestaurantDetail = (RestaurantDetail) intent
				.getSerializableExtra("RestaurantDetail");
		isBook =  intent.getStringExtra("isBook");
		aQuery.id(R.id.outButton).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BookingSeatDetailActivity.this.finish();

			}
		});
		// Relabels the booking button before its click handler is attached; the handler tests the
		// same flag to choose what a click does.
		if(isBook.equals("0")){
			aQuery.id(R.id.bookingButton).text("打电话");
		}
		aQuery.id(R.id.bookingButton).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isBook.equals("0")){
					// Uses the first entry of member_rs, trying res_tel first and falling back to
					// res_tel2 only when res_tel is empty.
					String tel = mRestaurantDetail.getMember_rs().get(0).getRes_tel();
					if(TextUtils.isEmpty(tel)){
						tel = mRestaurantDetail.getMember_rs().get(0).getRes_tel2();
					}
					Intent intent=new Intent();  
                    intent.setAction(Intent.ACTION_DIAL);  
                    intent.setData(Uri.parse("tel:"+tel));  
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
				}else{
					Intent intent = new Intent(
							BookingSeatDetailActivity.this,
							BookingCofirmActivity.class);
					intent.putExtra("seat", currentItem);
					intent.putExtra("timestamp", timestamp);
					intent.putExtra("restaurantID", restaurantID);
					intent.putExtra("RestaurantDetail", mRestaurantDetail);
					startActivity(intent);
					// Closing this screen after launching the confirm screen means going back from
					// confirmation skips this detail view.
					BookingSeatDetailActivity.this.finish();
				}

			}
		});
		mErrorCode = ErrorCode.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		setCurrentPage();
		changPage();
	}

	/**
	 * Takes currentItem from mList, builds a one-line description from its fields, shows the name
	 * and description, and restarts the photo pager for this table.
	 */
	private void setCurrentPage() {
		currentItem = mList.get(currentIndex);
		String tablename = currentItem.getTableName().trim();

		String seats = currentItem.getSeats().trim();
		String area = currentItem.getArea().trim();
		String hasTv = currentItem.getHasTv().trim();
		String airConditioner = currentItem.getAirConditioner().trim();
		String hasToilet = currentItem.getHas_toilet().trim();
		String lowcost = currentItem.getLowcost().trim();
		String hasKtv = currentItem.getHasKtv().trim();
		String restRoom = currentItem.getRestRoom().trim();
		String desks = currentItem.getDesks().trim();
		String desc = currentItem.getTb_desc();

		if (!TextUtils.isEmpty(seats)) {
			// For example, desks "2" and seats "10" give " 坐席：2桌10人\n "; an empty seat count stays
			// empty, and the desk count is then not shown.
			seats = " 坐席：" + desks + "桌" + seats + "人" + "\n ";
		}
		if (!TextUtils.isEmpty(area)) {
			// An area of "0" is left out; "30" becomes "面积30平方 ".
			if (area.equals("0")) {
				area = "";
			} else {
				area = "面积" + area + "平方 ";
			}
		}
		if (!TextUtils.isEmpty(hasToilet)) {
			if (hasToilet.equals("1")) {
				hasToilet = "带套间  ";
			} else {
				hasToilet = " ";
			}
		}
		if (!TextUtils.isEmpty(lowcost)) {
			// A minimum spend of "0" is left out; "200" becomes "最低消费200元".
			if (lowcost.equals("0")) {
				lowcost = "";
			} else {
				lowcost = "最低消费"+lowcost+"元";
			}
		}
		String seatSummary = " "+seats + area + hasToilet + lowcost;


		if (hasToilet.equals("1")) {
			hasToilet = "套间 ";
		} else {
			hasToilet = " ";
		}
		// Each amenity flag equal to "1" yields its label followed by a space; any other value
		// yields a single space.
		if (hasTv.equals("1")) {
			hasTv = "电视 ";
		} else {
			hasTv = " ";
		}

		if (hasKtv.equals("1")) {
			hasKtv = "KTV ";
		} else {
			hasKtv = " ";
		}
		if (airConditioner.equals("1")) {
			airConditioner = "空调 ";
		} else {
			airConditioner = " ";
		}
		if (restRoom.equals("1")) {
			restRoom = "休息室 ";
		} else {
			restRoom = " ";
		}
		String tableDesc = seatSummary + "  " + hasToilet + hasTv + hasKtv
				+ airConditioner + restRoom;
		aQuery.id(R.id.tableView).text(tableDesc);
		aQuery.id(R.id.nameView).text(tablename);
		// Left blank until photos arrive; getPic then sets "1/N" and the page listener keeps it
		// current.
		aQuery.id(R.id.countView).text("");
		// The description view is hidden when tb_desc is null or empty.
		if(TextUtils.isEmpty(desc))
		{
			aQuery.id(R.id.detailWebView).gone();
		}else{
			aQuery.id(R.id.detailWebView).visible();
			aQuery.id(R.id.detailWebView).text(" "+desc);
		}
		
		
		setImageViewPager();
	}

	/**
	 * Creates a fresh list and adapter on each call, so the previous table's photos disappear at
	 * once rather than when the new request returns.
	 */
	private void setImageViewPager() {
		mCoverView = (ViewPager) aQuery.id(R.id.picViewPager).getView();
		mDetailList = new ArrayList<BusinessAlbumDetail>();
		mCoverAdatper = new AlbumPicAdatper(this, mDetailList, false);
		mCoverView.setAdapter(mCoverAdatper);
		mCoverView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Pager positions start at zero, so the second of five photos shows "2/5".
				aQuery.id(R.id.countView).text(
						(position + 1) + "/" + mDetailList.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
		getPic();
	}

	private void getPic() {
		final List<BusinessAlbumDetail> requestList = mDetailList;
		GetPicById[] getPicById = new GetPicById[1];
		getPicById[0] = new GetPicById(aQuery) {

			@Override
			public void _initAjaxCallback(AjaxCallback<?> mAjaxCallback) {

			}

			@Override
			public void _callback(String url,
					String html, List<BusinessAlbumDetail> list,
					AjaxStatus status) {
				// A response that arrives after the user has moved to another table belongs to an
				// older list and is dropped.
				if (requestList != mDetailList) {
					return;
				}
				int code = status.getCode();

				// Only a non-200 status with no body shows the HTTP error; a non-200 status with a
				// body still reaches the body check below.
				if (code != 200 && html == null) {
					mErrorCode.showHttpError(code);
					return;
				}
				// A body recognised as an error code stops the update and leaves the pager empty.
				if (mErrorCode.show(html, false)) {
					return;
				}
				mDetailList.addAll(list);

				mCoverAdatper.notifyDataSetChanged();
				// With no photos the counter stays blank.
				if (mDetailList.size() > 0) {
					aQuery.id(R.id.countView).text("1/" + mDetailList.size());
				}
			}

		};
		getPicById[0].get(1, restaurantID, currentItem.getTableId());
	}

	private void changPage() {
		aQuery.id(R.id.lastButton).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At either end of the list a toast is shown and the index is left unchanged.
				if (currentIndex == 0) {
					ToastUtil.showToast(BookingSeatDetailActivity.this, "已经是第一个了...");
				} else {
					currentIndex--;
					setCurrentPage();
				}
			}
		});
		aQuery.id(R.id.nextButton).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentIndex == mList.size() - 1) {
					ToastUtil.showToast(BookingSeatDetailActivity.this, "已经是最后一个了...");
				} else {
					currentIndex++;
					setCurrentPage();
				}
			}
		});

	}

}
