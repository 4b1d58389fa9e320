/*
 * Shows one booking's details and the actions available for it. onCreate takes the OrderInfo from
 * the intent, fills the header, and calls getOrderDetail. That callback stores myOrderDetail and
 * switches between the assigned-table and waiting layouts. It also shows the dish summary. Buttons
 * can cancel the booking, dial the restaurant, open its home page, or start ordering dishes.
 * Changing the booking time is a two-step chain: getDetailById stores mRestaurantDetail, then
 * calls modifyTime. modifyTime posts the order to the cancel endpoint and, on success, opens
 * BookingNowActivity with the stored details.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import cn.beltalia.R;
import cn.beltalia.bean.BookingSeatsItem;
import cn.beltalia.bean.MyOrderDetail;
import cn.beltalia.bean.OrderInfo;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.bean.TableRecord;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.StringCheck;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;

public class OrdersSelectActivity extends BaseActivity implements
		View.OnClickListener {
	private ErrorCode mErrorCode;
	private TableRecord tableRecord;
	private PreferencesUtil mPreferencesUtil;
	/**
	 * Stays null until the getOrderDetail response arrives, so the cancel button passes null if it
	 * is tapped earlier.
	 */
	private MyOrderDetail myOrderDetail;
	/**
	 * Set only by getDetailById's success path, just before modifyTime runs, so modifyTime always
	 * has it when it forwards it.
	 */
	private RestaurantDetail mRestaurantDetail;
	private ProgressDialogUtil mProgressDialogUtil;
	private OrderInfo orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orders_select);
		mPreferencesUtil = PreferencesUtil.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		// Dismissed either when the detail response is empty or after all detail views are filled.
		mProgressDialogUtil.show();
		mErrorCode = ErrorCode.getInstance(this);

		Intent get_intent = getIntent();
		tableRecord = (TableRecord) get_intent
				.getSerializableExtra("tableRecord");
		// A "tableRecord" extra takes precedence over "OrderInfo"; one of the two must be present,
		// since orderInfo is dereferenced right after.
		if (tableRecord != null) {
			orderInfo = tableRecord.getOrderInfo();
		} else {
			orderInfo = (OrderInfo) get_intent.getSerializableExtra("OrderInfo");
		}

		aQuery.id(R.id.order_res_name).text(orderInfo.getRes_name());
		String timeString = orderInfo.getBook_date() + " "
				+ orderInfo.getReceive_time();
		aQuery.id(R.id.order_book_msg).text(
				"您预订了" + DateTimeUtil.getLongHHMM(timeString) + "的餐位");

		// The button keeps its layout text when the phone number is empty, but a tap still dials
		// whatever getRes_tel returns.
		if (!StringCheck.isEmpty(orderInfo.getRes_tel())) {
			aQuery.id(R.id.modifyBookButton).text(
					"拨打电话：" + orderInfo.getRes_tel());
		}

		// 给按钮注册事件
		aQuery.id(R.id.goToResButton).clicked(this);
		aQuery.id(R.id.goToDishModeButton).clicked(this);
		aQuery.id(R.id.goToOrderDishButton).clicked(this);
		aQuery.id(R.id.goToOrderDishButton2).clicked(this);
		aQuery.id(R.id.btn_cancel_order).clicked(this);
		aQuery.id(R.id.modifyBookButton).clicked(this);
		aQuery.id(R.id.modifyBookTimeButton).clicked(this);
		aQuery.id(R.id.ordered_dishes_txt).clicked(this);

		getOrderDetail();

		foodApp.addActivity(OrdersSelectActivity.this);
	}

	// 根据订单id获取订单详情
	private void getOrderDetail() {
		// Posts the order id and expects a list in which only the first element is used.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("orderId", orderInfo.getOrderId());

		Type resultType = new TypeToken<LinkedList<MyOrderDetail>>() {
		}.getType();

		HttpUtil<LinkedList<MyOrderDetail>> httpUtil = new HttpUtil<LinkedList<MyOrderDetail>>(
				aQuery, resultType);
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<MyOrderDetail>>() {

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajax) {
			}

			@Override
			public void callback(String url, String json,
					LinkedList<MyOrderDetail> result, AjaxStatus status) {

				// A missing or empty result only closes the dialog; the remark and table views
				// keep their layout defaults.
				if (result == null || result.isEmpty()) {
					mProgressDialogUtil.dismiss();
					return;
				}
				myOrderDetail = result.get(0);

				// An empty second remark falls back to the fixed "no preference" text, while an
				// empty first remark hides its view entirely.
				if (myOrderDetail.getRemark2() != null
						&& !TextUtils.isEmpty(myOrderDetail.getRemark2())) {
					aQuery.id(R.id.order_book_remark2).text(
							"要求的餐位类型：" + myOrderDetail.getRemark2());
				} else {
					aQuery.id(R.id.order_book_remark2).text("要求的餐位类型：无所谓");
				}

				if (myOrderDetail.getRemark() != null
						&& !TextUtils.isEmpty(myOrderDetail.getRemark())) {
					aQuery.id(R.id.order_book_remark)
							.text(myOrderDetail.getRemark());
				} else {
					aQuery.id(R.id.order_book_remark).visibility(View.GONE);
				}

				// A present order detail means a table was assigned: its name, desk and seat
				// counts and minimum spend are shown, and cancelling is hidden. Otherwise the
				// waiting block and the cancel button are shown.
				if (myOrderDetail.getOrderDetail() != null) {
					BookingSeatsItem bookseat;
					bookseat = myOrderDetail.getOrderDetail();
					aQuery.id(R.id.linear_order_detail).visibility(View.VISIBLE);
					aQuery.id(R.id.txt_table_name).text(
							"给您安排的餐位：" + bookseat.getTableName() + "("
									+ bookseat.getDesks() + "桌"
									+ bookseat.getSeats() + "人)");
					aQuery.id(R.id.txt_table_desc).text(
							"茶位5元/人，最低消费：" + bookseat.getLowcost() + "元;");

					aQuery.id(R.id.btn_cancel_order).visibility(View.GONE);
				} else {
					aQuery.id(R.id.linear_wait_confirm).visibility(View.VISIBLE);
					aQuery.id(R.id.btn_cancel_order).visibility(View.VISIBLE);
				}
				// With a non-empty dish quantity, the plain order button is swapped for the
				// continue section.
				if (!TextUtils.isEmpty(myOrderDetail.getDishQty()))
				{
					aQuery.id(R.id.linear_ordered_select_cotinute).visibility(View.VISIBLE);
					aQuery.id(R.id.goToOrderDishButton).visibility(View.GONE);
					// Builds HTML text, e.g. quantity "3" and amount "120" render as the count
					// followed by 120 in red.
					aQuery.id(R.id.ordered_dishes_txt).text(
							(Html.fromHtml("&nbsp;&nbsp;点了"
									+ myOrderDetail.getDishQty() + "个菜 ，"
									+ "<font color=red>" + myOrderDetail.getAmmt())));
				}
				mProgressDialogUtil.dismiss();
			}

			@Override
			public void abort() {
			}

		}).post(Constants.getUrl(getApplicationContext(), "/index.php/User133/get_order_byid"), param);
	}

	@Override
	public void letItEnd(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// The two order-dish buttons both open ordering with isJustScan false; goToDishModeButton
		// opens it in scan-only mode.
		switch (v.getId()) {
		case R.id.modifyBookTimeButton:
			// 修改餐位,先查餐厅详情
			getDetailById();
			break;
		case R.id.btn_cancel_order:
			// Hands the loaded detail object, not orderInfo, to ValidTableCancelActivity under the
			// "orderInfo" key.
			Intent intent2 = new Intent();
			intent2.setClass(aQuery.getContext(), ValidTableCancelActivity.class);
			intent2.putExtra("orderInfo", myOrderDetail);
			startActivity(intent2);// 启动intent
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.modifyBookButton:
			Intent in = new Intent();
			// ACTION_DIAL only opens the dialer with the number filled in and places no call.
			in.setAction(Intent.ACTION_DIAL);
			in.setData(Uri.parse("tel:" + orderInfo.getRes_tel()));
			startActivity(in);
			break;
		case R.id.goToResButton:
			Intent intent3 = new Intent();
			intent3.setClass(aQuery.getContext(), RestaurantHomeActivity.class);
			intent3.putExtra("restaurantID", orderInfo.getRes_id());
			startActivity(intent3);// 启动intent
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.goToDishModeButton:
			goToOrderDishes(true);
			break;
		case R.id.goToOrderDishButton:
			goToOrderDishes(false);
			break;
		case R.id.ordered_dishes_txt:
			Intent intent4 = new Intent(aQuery.getContext(),
					DishesListActivity.class);
			intent4.putExtra("orderId", orderInfo.getOrderId());
			intent4.putExtra("restaurantID", orderInfo.getRes_id());// 餐厅ID
			startActivity(intent4);// 启动intent
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);

			break;
		case R.id.goToOrderDishButton2:
			goToOrderDishes(false);
			break;
		}
	}

	/**
	 * Sends the stored user id, password and this order id. The response body is checked only
	 * through mErrorCode.show, which the code treats as success when it returns false.
	 */
	private void modifyTime() {
		String password = mPreferencesUtil.getValue("key_login_password", "");
		String userId = mPreferencesUtil.getValue("key_user_id", "");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("password", password);
		params.put("orderId", orderInfo.getOrderId());

		// 返回实体类型
		Type resultType = new TypeToken<Object>() {
		}.getType();
		HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery, resultType);
		httpUtil.setOnHttpListener(new HttpListener<Object>() {
			@Override
			public void callback(String url, String json, Object result,
					AjaxStatus status) {
				int code = status.getCode();
				// Only a non-200 status with no body counts as an HTTP failure; a non-200 status
				// that still carries JSON goes through the error parser.
				if (code != 200 && json == null) {
					mErrorCode.showHttpError(code);
				} else {
					boolean error = mErrorCode.show(json);
					if (!error) {
						// Raises the app flag that OrdersFragment.booking clears, then opens the
						// booking screen with the restaurant details fetched in getDetailById.
						foodApp.setBookNewTable(true);
						Intent intent = new Intent();
						intent.setClass(aQuery.getContext(),
								BookingNowActivity.class);
						intent.putExtra("RestaurantDetail", mRestaurantDetail);
						intent.putExtra("restaurantID", orderInfo.getRes_id());
						startActivity(intent);// 启动intent
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_left_out);
					}

				}
			}

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajax) {

			}

			@Override
			public void abort() {

			}
		}).post(Constants.getUrl(getApplicationContext(), "/index.php/User133/cancel_order"),
				params);
	}

	/**
	 * In scan mode only the isJustScan extra is added. Otherwise the app's available table is
	 * cleared and then set to this order, so the ordering screen can work against the existing
	 * booking.
	 */
	public void goToOrderDishes(Boolean isJustScan) {
		Intent intent3 = new Intent(aQuery.getContext(), OrderDishesActivity.class);
		intent3.putExtra("restaurantID", orderInfo.getRes_id());// 餐厅ID
		if (isJustScan) {
			intent3.putExtra("isJustScan", isJustScan);
		} else {
			foodApp.setAvailableTable(null);
			foodApp.setAvailableTable(orderInfo);
		}
		startActivity(intent3);// 启动intent
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	// 根据id获取餐厅信息
	public void getDetailById() {
		// Fetches the restaurant by id with a GET request; success stores the result and continues
		// with modifyTime, so the two requests always run in that order.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("res_id", orderInfo.getRes_id());
		Type resultType = new TypeToken<RestaurantDetail>() {
		}.getType();
		HttpUtil<RestaurantDetail> httpUtil = new HttpUtil<RestaurantDetail>(
				aQuery, resultType);
		httpUtil.setOnHttpListener(new HttpListener<RestaurantDetail>() {
			@Override
			public void callback(String url, String json,
					RestaurantDetail result, AjaxStatus status) {
				int code = status.getCode();
				// Unlike modifyTime, any non-200 status is treated as an HTTP failure here,
				// whether or not a body arrived.
				if (code != 200) {
					mErrorCode.showHttpError(code);
				} else {
					boolean error = mErrorCode.show(json);
					if (!error) {
						mRestaurantDetail = result;
						modifyTime();
					}
				}
			}

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajax) {
			}

			@Override
			public void abort() {
			}
		}).get(Constants.getUrl(getApplicationContext(), "/index.php/GetData133/getResById"), params);
	}
}
