/*
 * Shows the booking confirmation screen for one chosen table and time, then posts the booking to
 * the server. onCreate reads the restaurant detail, seat item, timestamp and restaurant ID from
 * the launching intent. It turns the seat's fields into one description text and prefills the
 * contact and phone fields from stored preferences. Tapping submit runs subimt, which checks the
 * form and sends users who are not logged in to the login screen; otherwise it posts the booking.
 * On success it saves a local TableRecord, broadcasts an order-change action and opens the
 * dish-ordering screen. The openTime, tableDesc and picURL values set in onCreate are reused in
 * that saved record.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.beltalia.FoodApp;
import cn.beltalia.R;
import cn.beltalia.bean.BookingSeatsItem;
import cn.beltalia.bean.OrderInfo;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.bean.RestaurantMember;
import cn.beltalia.bean.TableRecord;
import cn.beltalia.db.BookingTableHelper;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.InputMethodUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;

public class BookingCofirmActivity extends BaseActivity {
	private ErrorCode mErrorCode;
	private FoodApp foodApp;
	private String picURL;
	private RestaurantDetail mRestaurantDetail;
	private PreferencesUtil mPreferencesUtil;
	private BookingSeatsItem currentItem;
	/**
	 * Formatted booking date and time built from the timestamp extra; it is shown on screen and
	 * later stored in the TableRecord.
	 */
	private String openTime;
	/**
	 * Multi-line seat description built in onCreate, shown in tableView and stored in the
	 * TableRecord after a successful booking.
	 */
	private String tableDesc;
	/**
	 * Booking time as a string of seconds, passed on unchanged as book_time in the request.
	 */
	private String timestamp;
	private String restaurantID;
	private BookingTableHelper mTableHelper;
	private ProgressDialogUtil mProgressDialogUtil;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_confirm);
		setTitle("预订确认");

		foodApp = (FoodApp) getApplication();
		mTableHelper = new BookingTableHelper(this);
		mPreferencesUtil = PreferencesUtil.getInstance(this);
		mErrorCode = ErrorCode.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {

			@Override
			public void onDismiss() {

			}
		});

		Intent intent = getIntent();
		mRestaurantDetail = (RestaurantDetail) intent.getSerializableExtra("RestaurantDetail");
		currentItem = (BookingSeatsItem) intent.getSerializableExtra("seat");
		timestamp = intent.getStringExtra("timestamp");
		restaurantID = intent.getStringExtra("restaurantID");
		// Only the first member entry is used, so getMember_rs must hold at least one element. The
		// phone is taken from res_tel, then res_tel2, then res_mobile, moving on whenever the
		// earlier one is empty.
		RestaurantMember rm = mRestaurantDetail.getMember_rs().get(0);
		String tel = rm.getRes_tel();
		if (TextUtils.isEmpty(tel)) {
			tel = rm.getRes_tel2();
		}
		if (TextUtils.isEmpty(tel)) {
			tel = rm.getRes_mobile();
		}
		String dd = "预订后如有变化，请到会员后台修改，\n或联系：" + tel;
		aQuery.id(R.id.phoneTipView).text(dd);
		picURL = currentItem.getPicURL();
		// Each trim() needs its getter to return non-null; a null field throws a
		// NullPointerException here and onCreate stops.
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

		// A cost of "0" is dropped from the text; any other value, such as "150", becomes "
		// 最低消费150元".
		if (!TextUtils.isEmpty(lowcost)) {
			if (lowcost.equals("0")) {
				lowcost = "";
			} else {
				lowcost = " 最低消费" + lowcost + "元";
			}
		}

		// Only a non-empty seat count adds the seating part, so desks "2" and seats "10" give "
		// 坐席：2桌10人 ".
		if (!TextUtils.isEmpty(seats)) {
			seats = " 坐席：" + desks + "桌" + seats + "人 ";
		}

		// As with cost, an area of "0" is hidden; "30" becomes "面积30平方 " followed by a line break.
		if (!TextUtils.isEmpty(area)) {
			if (area.equals("0")) {
				area = "";
			} else {
				area = "面积" + area + "平方 \n";
			}
		}

		// Each flag counts as set only when it is exactly "1"; any other value, including empty,
		// keeps just the spacing or newline. This keeps the line breaks in the joined description
		// in the same places.
		if (hasToilet.equals("1")) {
			hasToilet = " 带套间\n";
		} else {
			hasToilet = " ";
		}

		if (airConditioner.equals("1")) {
			airConditioner = " 带空调 ";
		} else {
			airConditioner = " ";
		}

		if (hasTv.equals("1")) {
			hasTv = " 带电视\n ";
		} else {
			hasTv = "\n";
		}

		if (hasKtv.equals("1")) {
			hasKtv = " 带KTV ";
		} else {
			hasKtv = " ";
		}

		if (restRoom.equals("1")) {
			restRoom = " 带休息室\n ";
		} else {
			restRoom = "\n ";
		}

		// The order of concatenation sets the layout: seating and area first, then cost and the
		// amenity flags, with the newlines inside the pieces splitting the lines.
		tableDesc = seats + area + lowcost + hasToilet + airConditioner + hasTv + hasKtv + restRoom;
		openTime = DateTimeUtil.secondsToDateTime(timestamp);
		aQuery.id(R.id.datetimeView).text(openTime);
		imageLoader.displayImage(picURL, (ImageView) findViewById(R.id.pciView), Constants.IMAGE_OPTIONS, animateFirstListener);
		aQuery.id(R.id.nameView).text(tablename);
		aQuery.id(R.id.tableView).text(tableDesc);
		aQuery.id(R.id.contactEdit).text(mPreferencesUtil.getValue("key_family_name", ""));
		aQuery.id(R.id.phoneEdit).text(mPreferencesUtil.getValue("key_login_username", ""));
		aQuery.id(R.id.submitButton).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subimt(v);
			}
		});
	}

	/**
	 * Checks contact, phone and arrival count in that order, and the first empty one shows a toast
	 * and stops. Remark is optional, and the login check runs only after all three fields are
	 * filled.
	 */
	private void subimt(View v) {
		InputMethodUtil.hideSoftInput(this, v);
		final String contact = aQuery.id(R.id.contactEdit).getText().toString();
		if (TextUtils.isEmpty(contact)) {
			ToastUtil.showToast(BookingCofirmActivity.this, "请填写联系人.");
		} else {
			final String phone = aQuery.id(R.id.phoneEdit).getText().toString();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.showToast(BookingCofirmActivity.this, "请填写联系人手机号码.");
			} else {
				final String people = aQuery.id(R.id.peopleEdit).getText().toString();
				if (TextUtils.isEmpty(people)) {
					ToastUtil.showToast(BookingCofirmActivity.this, "请填写到达人数.");
				} else {
					final String remark = aQuery.id(R.id.remarkEdit).getText().toString();
					boolean isLogin = mPreferencesUtil.getValue("key_login_true", false);
					// A user who is not logged in is sent to the login screen. This activity is
					// not finished, so the entered values stay in the form when the user comes
					// back.
					if (!isLogin) {
						Intent intent = new Intent(this, MineLoginActvity.class);
						startActivity(intent);
					} else {
						HashMap<String, Object> params = new HashMap<String, Object>();
						// The stored user id and password travel with each booking request, along
						// with the table id and the raw seconds timestamp.
						params.put("userId", mPreferencesUtil.getValue("key_user_id", ""));
						params.put("password", mPreferencesUtil.getValue("key_login_password", ""));
						params.put("res_id", restaurantID);
						params.put("tableId", currentItem.getTableId());
						params.put("con_name", contact);
						params.put("con_phone", phone);
						params.put("con_number", people);
						params.put("book_time", timestamp);
						// remarks is left out of the request entirely when empty, rather than sent
						// as an empty string.
						if (!TextUtils.isEmpty(remark)) {
							params.put("remarks", remark);
						}
						// The progress dialog is shown before the request, and the callback
						// dismisses it first on every path.
						mProgressDialogUtil.show();
						HttpUtil<CofirmResponse> httpUtil = new HttpUtil<CofirmResponse>(aQuery, new TypeToken<CofirmResponse>() {
						}.getType());
						httpUtil.setOnHttpListener(new HttpListener<CofirmResponse>() {
							@Override
							public void callback(String url, String response, CofirmResponse cofirmResponse, AjaxStatus status) {
								mProgressDialogUtil.dismiss();
								final int notHttpCode = status.getCode();
								// A transport failure is assumed only when the status is not 200
								// and there is no body. A non-200 status that comes with a body
								// still goes through error-code parsing.
								if (notHttpCode != 200 && response == null) {
									mErrorCode.showHttpError(notHttpCode);
								} else {
									// 处理code
									if (!mErrorCode.show(response)) {
										if (cofirmResponse == null) {
											// 没有错误码，却返回空数据
											mErrorCode.show("-10");
										} else {
											// The record combines the form values captured in the
											// final locals with the display values prepared in
											// onCreate.
											TableRecord tr = new TableRecord();
											tr.setBook_info_contact(contact);
											tr.setBook_info_num(people);
											tr.setBook_info_phone(phone);
											tr.setBook_info_remark(remark);
											tr.setBook_res_hours(openTime);
											tr.setBook_res_desc(tableDesc);
											tr.setBook_info_pic_url(picURL);

											OrderInfo oi = new OrderInfo();
											// The server's int order id is stored as a string in
											// OrderInfo.
											oi.setOrderId(String.valueOf(cofirmResponse.getOrderId()));
											oi.setCreate_time(cofirmResponse.getCreate_time());
											tr.setOrderInfo(oi);

											mTableHelper.insert(tr);

											// Sets the app-wide flag that a new table booking
											// exists, so other screens reading FoodApp can react
											// to it.
											foodApp.setBookNewTable(true);
											ToastUtil.showToast(BookingCofirmActivity.this, "您已成功预订.");
											// 预订成功，进入点菜模式
											Intent intent = new Intent(BookingCofirmActivity.this, OrderDishesModeActivity.class);
											intent.putExtra("RestaurantDetail", mRestaurantDetail);
											intent.putExtra("restaurantID", restaurantID);
											// Closes the tracked activities before starting the
											// dish-ordering screen, and this activity is finished
											// explicitly afterwards.
											foodApp.killAllAc();

											// The broadcast action string must match what
											// receivers register for order changes.
											sendBroadcast(new Intent("cn.beltalia.order.change.tag.action"));

											startActivity(intent);
											overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
											finish();
										}
									}
								}
							}

							@Override
							public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
							}

							@Override
							public void abort() {

							}
						}).post(Constants.getUrl(getApplicationContext(), "/index.php/ModifyData133/bookTable"), params);
					}
				}
			}
		}
	}

	/**
	 * Target type for Gson through the TypeToken above; its field names must match the JSON keys
	 * orderId and create_time in the bookTable response.
	 */
	public class CofirmResponse {
		private int orderId;
		private String create_time;

		public int getOrderId() {
			return orderId;
		}

		public void setOrderId(int orderId) {
			this.orderId = orderId;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}
	}
}
