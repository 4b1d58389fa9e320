/*
 * Collects the contact details for a restaurant table booking at a fixed time and sends them to
 * the server. The launching intent supplies the restaurant detail, its id and a timestamp in
 * seconds. The radio group sets roomType, and the table button (enabled only for a specific type)
 * fetches tables of that type and opens BookingSeatsOnLineActivity for a result that fills
 * curSeat. Submitting validates the form, requires login, posts the booking, saves a TableRecord
 * locally on success, broadcasts an order change and opens TableRecordActivity before closing the
 * tracked activities.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import cn.beltalia.FoodApp;
import cn.beltalia.R;
import cn.beltalia.bean.BookSeatItem;
import cn.beltalia.bean.BookingSeatsItem;
import cn.beltalia.bean.OrderInfo;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.bean.TableRecord;
import cn.beltalia.db.BookingTableHelper;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.StringCheck;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 填写预约信息的界面
 */
public class BookSeatMsgActivity extends BaseActivity implements View.OnClickListener {

	private PreferencesUtil mPreferencesUtil;
	private ErrorCode mErrorCode;
	private BookingTableHelper mTableHelper;
	private ProgressDialogUtil mProgressDialogUtil;
	private String restaurantID;
	/**
	 * Booking time in seconds, as received; sent unchanged as book_time and converted to text for
	 * display and for the table query.
	 */
	private String timestamp;
	/**
	 * Formatted form of timestamp, shown in datetimeView and stored as book_res_hours in the local
	 * record.
	 */
	private String openTime;
	private RestaurantDetail mRestaurantDetail;
	/**
	 * Table picked on the seat list screen; stays null until a RESULT_OK comes back, and only its
	 * name is cleared when the room type changes.
	 */
	private BookingSeatsItem curSeat;
	/**
	 * These values go to the server as the "type" query parameter; TYPE_ALL means the parameter is
	 * left out.
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_PRIVATE_ROOM = 1;
	public static final int TYPE_HALL = 2;

	/**
	 * Until a radio button is checked, the table query sends no type filter and subimt sends the
	 * no-preference label.
	 */
	private int roomType = TYPE_ALL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_seat_msg);
		initView();
	}

	/**
	 * mRestaurantDetail must be present with at least one member_rs entry, because the first
	 * entry's phone number is read here.
	 */
	private void initView() {
		foodApp = (FoodApp) getApplication();
		mTableHelper = new BookingTableHelper(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mErrorCode = ErrorCode.getInstance(this);
		mPreferencesUtil = PreferencesUtil.getInstance(this);
		// 获取参数
		Intent intent = getIntent();
		mRestaurantDetail = (RestaurantDetail) intent
				.getSerializableExtra("RestaurantDetail");
		timestamp = intent.getStringExtra("timestamp");
		restaurantID = intent.getStringExtra("restaurantID");
		openTime = DateTimeUtil.secondsToDateTime(timestamp);
		aQuery.id(R.id.datetimeView).text(openTime);
		aQuery.id(R.id.phoneTipView).text(
				"或联系："
						+ mRestaurantDetail.getMember_rs()
								.get(0).getRes_tel());

		changeRoomType();
		aQuery.id(R.id.btn_book_seat_select_table).clicked(this);
		aQuery.id(R.id.submitButton).clicked(this);
		// Prefills contact and phone from saved preferences, using an empty string when nothing is
		// stored.
		aQuery.id(R.id.contactEdit)
				.text(mPreferencesUtil.getValue("key_family_name", ""));
		aQuery.id(R.id.phoneEdit).text(
				mPreferencesUtil.getValue("key_login_username", ""));
	}
	

	private void changeRoomType() {

		RadioGroup roomTypeGroup = (RadioGroup) aQuery.id(
				R.id.roomRadioGroup).getView();
		roomTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Blanking the name makes subimt skip the expected-table text, since it checks the
				// trimmed name; the button text is replaced below anyway.
				if (curSeat != null) {
					curSeat.setTableName("");
				}

				if (checkedId == R.id.allTypeButton) {
					roomType = TYPE_ALL;
					// With no type chosen the table button cannot be clicked, so getTableList is
					// never called without a type filter.
					aQuery.id(R.id.btn_book_seat_select_table)
							.clickable(false);
					aQuery.id(R.id.btn_book_seat_select_table).text("无所谓");

				} else if (checkedId == R.id.privateRoomButton) {
					roomType = TYPE_PRIVATE_ROOM;
					aQuery.id(R.id.btn_book_seat_select_table).clickable(true);
					aQuery.id(R.id.btn_book_seat_select_table).text("包间");

				} else if (checkedId == R.id.hallButton) {
					roomType = TYPE_HALL;
					aQuery.id(R.id.btn_book_seat_select_table).clickable(true);
					aQuery.id(R.id.btn_book_seat_select_table).text("大厅桌子");
				}

			}
		});

	}

	// 获取桌位
	private void getTableList() {
		// Appends a seconds field to the formatted time; the same dtime is passed on inside
		// BookSeatItem.
		String dtime = DateTimeUtil.secondsToDateTime(timestamp) + ":00";
		mProgressDialogUtil.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("res_id", restaurantID);
		params.put("time", dtime);
		// Only 1 (private room) or 2 (hall) is sent as a filter.
		if (roomType != TYPE_ALL) {

			params.put("type", roomType);
		}
		HttpUtil<LinkedList<BookingSeatsItem>> httpUtil = new HttpUtil<LinkedList<BookingSeatsItem>>(
				aQuery, new TypeToken<LinkedList<BookingSeatsItem>>() {
				}.getType());
		httpUtil.setOnHttpListener(

		new HttpListener<LinkedList<BookingSeatsItem>>() {
			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

			}

			@Override
			public void callback(String url, String response,
					LinkedList<BookingSeatsItem> t, AjaxStatus status) {
				// It counts as a transport failure only when the status is not 200 and there is no
				// body; otherwise the body goes to mErrorCode.show, which returns true when it has
				// reported an error.
				int notHttpCode = status.getCode();
				if (notHttpCode != 200
						&& response == null) {
					mErrorCode.showHttpError(notHttpCode);
					mProgressDialogUtil.dismiss();
				} else {
					if (mErrorCode.show(response)) {
						mProgressDialogUtil.dismiss();
					}
					// 无结果时显示通用错误
					else if (t == null) {
						// Code "-10" is the generic error shown when the response parsed to
						// nothing.
						mErrorCode.show("-10");
						mProgressDialogUtil.dismiss();
					} else {
						BookSeatItem bItem = new BookSeatItem();
						bItem.setmBItems(t);
						bItem.setRoomType(roomType);
						bItem.setDtime(dtime);
						Intent intent = new Intent();
						intent.setClass(BookSeatMsgActivity.this,
								BookingSeatsOnLineActivity.class);
						intent.putExtra("BookSeatItem", bItem);
						intent.putExtra("restaurantID", restaurantID);
						intent.putExtra("RestaurantDetail", mRestaurantDetail);
						// Registers this screen with the app so killAllAc after a successful
						// booking also closes it.
						foodApp.addActivity(BookSeatMsgActivity.this);
						// Request code 0; the chosen seat arrives in onActivityResult.
						BookSeatMsgActivity.this.startActivityForResult(intent,
								0);
						mProgressDialogUtil.dismiss();
					}
				}
			}

			@Override
			public void abort() {

			}
		}).get(Constants.getUrl(getApplicationContext(),
				"/index.php/GetData133/getTableList"), params);
	}

	// 提交预约信息
	private void subimt() {
		final String contact = aQuery.id(R.id.contactEdit).getText().toString();
		// Checks run in order contact, phone, people, and each failure shows a toast and stops.
		if (TextUtils.isEmpty(contact)) {
			ToastUtil.showToast(this, "请填写联系人.");
			return;
		}
		final String phone = aQuery.id(R.id.phoneEdit).getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(this, "请填写联系人手机号码.");
			return;
		}
		final String people = aQuery.id(R.id.peopleEdit).getText().toString();
		if (TextUtils.isEmpty(people)) {
			ToastUtil.showToast(this, "请填写到达人数.");
			return;
		}
		// Caps the party size at 10000.
		if (Integer.valueOf(people) > 10000) {
			ToastUtil.showToast(this, "人数最大为10000");
			return;
		}

		boolean isLogin = mPreferencesUtil.getValue("key_login_true",
				false);
		// When not logged in, opens the login screen and returns, so the user has to press submit
		// again afterwards.
		if (!isLogin) {
			Intent intent = new Intent(BookSeatMsgActivity.this,
					MineLoginActvity.class);
			startActivity(intent);
			return;
		}
		final String remark = aQuery.id(R.id.remarkEdit).getText().toString();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId",
				mPreferencesUtil.getValue("key_user_id", ""));
		params.put("password",
				mPreferencesUtil.getValue("key_login_password", ""));
		params.put("res_id", restaurantID);
		params.put("con_name", contact);
		params.put("con_phone", phone);
		params.put("con_number", people);
		params.put("book_time", timestamp);

		String type = "";
		String intro = "";
		// The label sent as remarks2 mirrors roomType.
		if (roomType == TYPE_HALL) {
			type = "大厅桌子";
		} else if (roomType == TYPE_PRIVATE_ROOM) {
			type = "包间";
		} else {
			type = "无所谓";
		}


		// With table "A3" and remark "window", intro becomes "期望的餐位：A3。备注：window"; with no table
		// it is only "备注：window", with no leading separator.
		if (curSeat != null && !StringCheck.isEmpty(curSeat.getTableName().trim())) {
			intro ="期望的餐位："+ curSeat.getTableName();
		} 

		if (!TextUtils.isEmpty(remark)) {
			intro += (TextUtils.isEmpty(intro) ? "" : "。") + "备注：" + remark;
		}
		params.put("remarks", intro);

		params.put("remarks2", type);
		
		// Uses the button's current text rather than curSeat, so the local record shows whatever
		// label is displayed; this string is stored locally only.
		final String sqlRemark = "餐位要求：" + aQuery.id(R.id.btn_book_seat_select_table).getText() + "。备注："+ remark +"。" ;
		mProgressDialogUtil.show();
		HttpUtil<BookingCofirmActivity.CofirmResponse> httpUtil = new HttpUtil<BookingCofirmActivity.CofirmResponse>(aQuery, new TypeToken<BookingCofirmActivity.CofirmResponse>() {
		}.getType());
		httpUtil.setOnHttpListener(

		new HttpListener<BookingCofirmActivity.CofirmResponse>() {
			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

			}

			@Override
			public void callback(String url, String response, BookingCofirmActivity.CofirmResponse t, AjaxStatus status) {
				int notHttpCode = status.getCode();
				if (notHttpCode != 200 && response == null) {
					mErrorCode.showHttpError(notHttpCode);
					mProgressDialogUtil.dismiss();

				} else {
					if (mErrorCode.show(response)) {
						mProgressDialogUtil.dismiss();
					}
					// 无结果时显示通用错误
					else if (t == null) {
						mErrorCode.show("-10");
						mProgressDialogUtil.dismiss();
					} else {

						// Builds the local record from the submitted values plus the orderId and
						// create_time returned by the server; desc and pic url are set to a single
						// space.
						TableRecord tr = new TableRecord();
						tr.setBook_info_contact(contact);
						tr.setBook_info_num(people);
						tr.setBook_info_phone(phone);
						tr.setBook_info_remark(sqlRemark);
						tr.setBook_res_hours(openTime);
						tr.setBook_res_desc(" ");
						tr.setBook_info_pic_url(" ");
						OrderInfo oi = new OrderInfo();
						oi.setOrderId(String.valueOf(t.getOrderId()));
						oi.setCreate_time(t.getCreate_time());
						tr.setOrderInfo(oi);
						mTableHelper.insert(tr);
						// The app flag and the broadcast below tell other screens that the booking
						// list has changed.
						foodApp.setBookNewTable(true);
						ToastUtil.showToast(
								BookSeatMsgActivity.this,
								"您已成功预订.");
						Intent intent = new Intent(BookSeatMsgActivity.this, TableRecordActivity.class);
						intent.putExtra("RestaurantDetail", mRestaurantDetail);
						intent.putExtra("restaurantID", restaurantID);
						sendBroadcast(new Intent("cn.beltalia.order.change.tag.action"));
						startActivity(intent);
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_left_out);
						mProgressDialogUtil.dismiss();
						// killAllAc followed by finish closes every activity registered during
						// this booking flow, including this one.
						foodApp.killAllAc();
						finish();
					}

				}

			}

			@Override
			public void abort() {

			}
		}).post(Constants.getUrl(getApplicationContext(), "/index.php/ModifyData133/bookTable"), params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; any other result leaves curSeat and the button text as they
		// were.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			curSeat = (BookingSeatsItem) bundle.getSerializable("seat");
			aQuery.id(R.id.btn_book_seat_select_table).text(curSeat
					.getTableName());
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The submit button sends the booking; the table button loads the table list for the
		// chosen type.
		switch (v.getId()) {
		case R.id.submitButton:
			subimt();
			break;
		case R.id.btn_book_seat_select_table:
			getTableList();
			break;
		default:
			break;
		}

	}

}
