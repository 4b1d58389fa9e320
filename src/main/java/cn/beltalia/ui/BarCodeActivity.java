/*
 * Books a table from a scanned code. scanResult turns a scanner result into one of three things: a
 * BarCodeActivity launch carrying resId and tableId, a VipBillDatailActivity launch for a bill
 * code, or an error toast. On create, the activity reads those extras and at once posts a booking
 * request for the logged-in user. On success it records the booking in the local table database,
 * flags FoodApp, finishes and opens OrderDishesActivity.
 */
package cn.beltalia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.beltalia.FoodApp;
import cn.beltalia.R;
import cn.beltalia.bean.OrderInfo;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.bean.ScanResultBean;
import cn.beltalia.bean.TableRecord;
import cn.beltalia.db.BookingTableHelper;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class BarCodeActivity extends BaseActivity {

	/**
	 * Restaurant id sent as res_id, stored on the local order and passed on to
	 * OrderDishesActivity.
	 */
	private String restaurantID;
	private String tableId;
	private String resId;
	/**
	 * Present only when the launcher added a RestaurantDetail extra; scanResult adds it only when
	 * the scanned resId matches, so it may be null when forwarded.
	 */
	private RestaurantDetail mRestaurantDetail;
	private ErrorCode mErrorCode;
	private BookingTableHelper mTableHelper;
	private ProgressDialogUtil mProgressDialogUtil;
	private PreferencesUtil mPreferencesUtil;

	private FoodApp foodApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mErrorCode = ErrorCode.getInstance(this);
		mTableHelper = new BookingTableHelper(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mProgressDialogUtil.setMessage("", "正在订位");

		mPreferencesUtil = PreferencesUtil.getInstance(this);

		Intent intent = getIntent();
		restaurantID = intent.getStringExtra("resId");
		mRestaurantDetail = (RestaurantDetail) intent
				.getSerializableExtra("RestaurantDetail");
		tableId = intent.getStringExtra("tableId");
		resId = intent.getStringExtra("resId");
		if (restaurantID == null) {
			restaurantID = resId;
		}

		foodApp = (FoodApp) this.getApplication();

		// The booking request starts directly from onCreate, with no user step before it.
		subimt();
	}

	private void subimt() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		final String phone = mPreferencesUtil.getValue(
				"key_login_username", "");
		String userId = mPreferencesUtil.getValue(
				"key_user_id", "");
		String password = mPreferencesUtil.getValue(
				"key_login_password", "");

		// Without the logged-in flag nothing is sent: the activity opens the login screen with a
		// slide animation and finishes.
		if (!mPreferencesUtil.getValue("key_login_true", false)) {
			ToastUtil.showToast(this, "请先登录！");
			Intent intent_login = new Intent();
			intent_login.setClass(this, MineLoginActvity.class);
			startActivity(intent_login);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);

			finish();
			return;
		}

		// Credentials and contact name come from preferences, defaulting to empty strings when
		// unset.
		params.put("userId", userId);
		params.put("password", password);
		params.put("res_id", restaurantID);
		params.put("tableId", tableId);
		params.put("con_name",
				mPreferencesUtil
						.getValue("key_family_name", ""));
		params.put("con_phone", phone);

		// A scan booking is always for one person, with isScan and book_type fixed at 1 and 2.
		params.put("con_number", "1");
		params.put("isScan", "1");
		params.put("book_type", "2");

		// booking time in seconds, 90 seconds from now
		params.put("book_time",
				(System.currentTimeMillis() / 1000L + 90 * 1L));

		mProgressDialogUtil.show();
		// HttpUtil parses the response body into a CofirmResponse using the TypeToken's type.
		HttpUtil<CofirmResponse> httpUtil = new HttpUtil<CofirmResponse>(
				aQuery, new TypeToken<CofirmResponse>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<CofirmResponse>() {
			@Override
			public void initAjaxCallback(AjaxCallback<?> cb) {
			}

			@Override
			public void callback(String url, String json,
					CofirmResponse object, AjaxStatus status) {
				// The dialog is dismissed before any branch, so no outcome leaves it showing.
				mProgressDialogUtil.dismiss();
				int notHttpCode = status.getCode();
				// Checks run in this order. A non-200 status with no body is shown as an HTTP
				// error. Next, ErrorCode.show(json) returning true ends the flow. Then a body that
				// did not parse gives code -10. Only after all three is the booking treated as
				// successful, and every failure finishes the activity.
				if (notHttpCode != 200 && json == null) {
					mErrorCode.showHttpError(notHttpCode);
					finish();
				} else if (mErrorCode.show(json)) {
					finish();
				} else if (object == null) {
					mErrorCode.show("-10");
					finish();
				} else {
					// The local record uses the login phone as both contact and phone, a party
					// size of 1 matching con_number, and empty hours, description and picture.
					TableRecord tr = new TableRecord();
					tr.setBook_info_contact(phone);
					tr.setBook_info_num("1");
					tr.setBook_info_phone(phone);
					tr.setBook_info_remark("二维码订位");
					tr.setBook_res_hours("");
					tr.setBook_res_desc("");
					tr.setBook_info_pic_url("");
					OrderInfo oi = new OrderInfo();
					oi.setRes_id(restaurantID);
					// orderId is an int in the response and is stored as its decimal string, e.g.
					// 1234 becomes "1234".
					oi.setOrderId(String.valueOf(object.getOrderId()));
					oi.setCreate_time(object.getCreate_time());
					tr.setOrderInfo(oi);
					mTableHelper.insert(tr);

					// Marks on the shared FoodApp that a table was booked, and clears its cached
					// available-table value.
					foodApp.setBookNewTable(true);
					foodApp.setAvailableTable(null);

					ToastUtil.showToast(BarCodeActivity.this, "您已成功预订.");
					// finish() only schedules the close, so goToOrderDishes still runs and starts
					// OrderDishesActivity from this activity.
					finish();
					goToOrderDishes(false);

				}

			}

			@Override
			public void abort() {
			}
		}).post(Constants.getUrl(getApplicationContext(),
				"/index.php/ModifyData133/bookTable"), params);
	}

	/**
	 * 扫一扫的结果（CaptureActivity的"result"）：桌上的二维码 {"resId":"..","tableId":".."} 订这张桌子，
	 * 结账的二维码（ScanResultBean，有long_order_id）去会员卡结账，别的提示不能识别。
	 * detail为扫码时所在的餐厅（没有为null），扫的是这家的桌子才带上
	 */
	public static void scanResult(Activity activity, Intent data, RestaurantDetail detail) {
		// Each stays null if its own parsing step fails. If only the Gson conversion throws, code
		// is kept and can still match the table branch.
		JsonObject code = null;
		ScanResultBean bill = null;
		try {
			// A missing result, text that is not JSON, or JSON that is not an object all throw
			// RuntimeException subclasses, which the catch swallows.
			code = JsonParser.parseString(data.getStringExtra("result")).getAsJsonObject();
			bill = new Gson().fromJson(code, ScanResultBean.class);
		} catch (RuntimeException e) {
		}
		// A table code wins even if the same JSON also carries long_order_id; e.g.
		// {"resId":"8","tableId":"3"} opens BarCodeActivity with "8" and "3".
		if (code != null && code.has("resId") && code.has("tableId")) {
			String resId = code.get("resId").getAsString();
			Intent intent = new Intent(activity, BarCodeActivity.class);
			intent.putExtra("resId", resId);
			intent.putExtra("tableId", code.get("tableId").getAsString());
			// The detail is forwarded only when its first member_rs entry has the scanned resId,
			// so a code from another restaurant books without it.
			if (detail != null && resId.equals(detail.getMember_rs().get(0).getRes_id())) {
				intent.putExtra("RestaurantDetail", detail);
			}
			activity.startActivity(intent);
		} else if (bill != null && !TextUtils.isEmpty(bill.getLong_order_id())) {
			Intent intent = new Intent(activity, VipBillDatailActivity.class);
			intent.putExtra("MARKFOROK", 1);
			intent.putExtra("EID", String.valueOf(bill.getEid()));
			intent.putExtra("MEMBERID", String.valueOf(bill.getMemberId()));
			intent.putExtra("LONGORDERID", bill.getLong_order_id());
			intent.putExtra("VOUCHERS", bill.getVouchers());
			activity.startActivity(intent);
		} else {
			ToastUtil.showToast(activity, "无法识别的二维码");
		}
	}

	/**
	 * isJustScan is added only when true, so the receiver finds the extra absent rather than
	 * false; the restaurant detail may be null.
	 */
	public void goToOrderDishes(Boolean isJustScan) {
		Intent intent = new Intent(this, OrderDishesActivity.class);
		intent.putExtra("RestaurantDetail", mRestaurantDetail);
		intent.putExtra("restaurantID", restaurantID);
		if (isJustScan)
			intent.putExtra("isJustScan", isJustScan);
		startActivity(intent);
	}

	/**
	 * Gson fills orderId and create_time from the bookTable response keys of the same names.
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
