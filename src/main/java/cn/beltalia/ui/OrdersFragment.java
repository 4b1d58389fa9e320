/*
 * Shows the logged-in user's upcoming table bookings and previously ordered dishes in two lists,
 * or a hint view when nobody is logged in. onCreateView wires the helpers, then calls booking()
 * and orderDishes(). Each fills its list asynchronously from a callback. A broadcast on the
 * order-change action empties the booking list and reruns both loads, so other screens can force a
 * refresh. Tapping a booking opens OrdersSelectActivity. Tapping a dish record opens
 * DishesListActivity for that order.
 */
package cn.beltalia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.beltalia.FoodApp;
import cn.beltalia.R;
import cn.beltalia.adapter.BookingDishesRecordAdatper;
import cn.beltalia.adapter.BookingRecordAdatper;
import cn.beltalia.bean.DishRecord;
import cn.beltalia.bean.OrderInfo;
import cn.beltalia.bean.TableRecord;
import cn.beltalia.db.BookingTableHelper;
import cn.beltalia.impl.GetAvailableTableListener;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.CacheUtil;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.GetAvailableTable;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class OrdersFragment extends Fragment implements View.OnClickListener {
	private ErrorCode mErrorCode;
	private FoodApp foodApp;
	private BookingTableHelper mTableHelper;
	/**
	 * Bound to the inflated view, so every aQuery.id(...) lookup resolves inside this fragment's
	 * layout.
	 */
	AQuery aQuery = null;
	private PreferencesUtil mPreferencesUtil;
	private ProgressDialogUtil mProgressDialogUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.orders_fragment, container, false);
		aQuery = new AQuery(getActivity(), view);
		foodApp = (FoodApp) getActivity().getApplication();
		mErrorCode = ErrorCode.getInstance(getActivity());
		mTableHelper = new BookingTableHelper(getActivity());
		mPreferencesUtil = PreferencesUtil.getInstance(getActivity());
		mProgressDialogUtil = ProgressDialogUtil.getInstance(getActivity());

		setTitle();

		// Without the stored login flag, neither request is made and only the description view is
		// made visible.
		if (mPreferencesUtil.getValue("key_login_true", false)) {
			// 显示预约过的桌位
			booking();
			orderDishes();
		} else {
			aQuery.id(R.id.orderfragment_desc).visibility(View.VISIBLE);
		}
		// Registered on every onCreateView and unregistered in onDestroyView, so the two calls
		// must stay paired or the receiver is registered twice or leaks.
		getActivity().registerReceiver(orderFragChangeReceiver,
				new IntentFilter("cn.beltalia.order.change.tag.action"));

		return view;

	}

	/**
	 * A fresh empty list is handed to setRecordListView first, so stale bookings disappear before
	 * the reload in booking() finishes.
	 */
	BroadcastReceiver orderFragChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 显示预约过的桌位
			List<TableRecord> trs = new ArrayList<TableRecord>();
			trs.clear();
			setRecordListView(trs, false);

			booking();
			orderDishes();

		}
	};

	/**
	 * 设置标题
	 */
	private void setTitle() {
		aQuery.id(R.id.backButton).visibility(View.GONE);
		aQuery.id(R.id.titleView).text("订单");
	}

	/**
	 * 预定记录
	 */
	private void booking() {
		// Resets the shared app flag; OrdersSelectActivity.modifyTime sets it back to true before
		// it opens BookingNowActivity.
		foodApp.setBookNewTable(false);

		// The availableTable override is left empty; the results used here arrive through the
		// listener set below.
		GetAvailableTable getAvailableTable = new GetAvailableTable(aQuery,
				"", "NQR") {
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
						// A null or empty result leaves the current booking list untouched rather
						// than clearing it.
						if (null != availableBooking
								&& availableBooking.size() > 0) {
							// 显示预约过的桌位
							List<TableRecord> trs = new ArrayList<TableRecord>();
							for (OrderInfo oi : availableBooking) {
								TableRecord tr = new TableRecord();
								// Builds a full timestamp from the date and time fields, e.g.
								// receive_time "18:30" becomes "<book_date> 18:30:00", which is
								// what DateTimeUtil.contrastTime is given.
								String bookDate = oi.getBook_date() + " " + oi.getReceive_time() + ":00";
								boolean isbooking = DateTimeUtil.contrastTime(bookDate);
								// An order is kept only when contrastTime returns true and its
								// status is not "3"; rejected orders are dropped without any other
								// trace.
								if (isbooking && !"3".equals(oi.getStatus())) {
									tr.setOrderInfo(oi);
									trs.add(tr);
								}

							}

							setRecordListView(trs, false);
						}
					}
				});

	}

	/**
	 * With update true, the table store is wiped, refilled from the list, and the list is replaced
	 * by what select() returns; both callers here pass false, so the list is shown as given.
	 */
	private void setRecordListView(List<TableRecord> tableRecordList,
			boolean update) {
		if (update) {
			mTableHelper.deleteAll();
			mTableHelper.insertOrUpdate(tableRecordList);
			// 清空数据
			tableRecordList.clear();
			// 数据库中读取
			tableRecordList = mTableHelper.select();
		}
		BookingRecordAdatper recordAdatper = new BookingRecordAdatper(
				getActivity(), tableRecordList);
		aQuery.id(R.id.recordListView).visible();
		aQuery.id(R.id.recordListView).adapter(recordAdatper);
		aQuery.id(R.id.recordListView).itemClicked(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row view must carry a TableRecord under the key_tag tag; any other
						// object makes this cast throw ClassCastException.
						Object o = view.getTag(R.string.key_tag);
						TableRecord tr = (TableRecord) o;
						OrderInfo or = tr.getOrderInfo();
						if (or != null) {
							Intent intent = new Intent(getActivity(),
									OrdersSelectActivity.class);
							// The "OrderInfo" key matches the fallback extra that
							// OrdersSelectActivity reads when no "tableRecord" extra is present.
							intent.putExtra("OrderInfo", or);
							startActivity(intent);// 启动intent
							((Activity) aQuery.getContext())
									.overridePendingTransition(
											R.anim.slide_right_in,
											R.anim.slide_left_out);
						}
					}
				});
	}

	/**
	 * 点过的菜
	 */
	private void orderDishes() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// An absent user id is sent as an empty string.
		params.put("userId", mPreferencesUtil.getValue("key_user_id", ""));

		// 返回实体类型
		Type resultType = new TypeToken<LinkedList<DishRecord>>() {
		}.getType();
		HttpUtil<LinkedList<DishRecord>> httpUtil = new HttpUtil<LinkedList<DishRecord>>(
				aQuery, resultType);
		// Shown before the request is posted and dismissed as the first step of the callback.
		mProgressDialogUtil.show();

		// 回调
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<DishRecord>>() {

			@Override
			public void callback(String url, String json,
					LinkedList<DishRecord> result, AjaxStatus status) {
				mProgressDialogUtil.dismiss();
				String userId = mPreferencesUtil.getValue("key_user_id", "");
				int code = status.getCode();
				// The cache fallback runs only when the status is not 200 and no body came back;
				// the error is shown first, then the last saved JSON for this url and user is
				// parsed.
				if (code != 200 && json == null) {
					mErrorCode.showHttpError(code);
					try {
						// The cache key joins the request url and the user id, e.g. user "42"
						// gives "<url>_42", so cached lists never mix between users.
						json = CacheUtil.getJsonCache(getActivity(), url + "_"
								+ userId);
						Gson gson = new Gson();
						// 返回实体类型
						Type resultType = new TypeToken<LinkedList<DishRecord>>() {
						}.getType();
						result = gson.fromJson(json, resultType);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// 若仍然为空则放弃
					if (result == null)
						return;
				}
				List<DishRecord> dishList = result;
				BookingDishesRecordAdatper dishAdatper = new BookingDishesRecordAdatper(
						getActivity(), dishList);
				// An empty list leaves the dish list view in its previous state instead of hiding
				// it.
				if (dishList.size() > 0) {
					aQuery.id(R.id.dishRecordListView).visible();
					aQuery.id(R.id.dishRecordListView).adapter(dishAdatper);
					aQuery.id(R.id.dishRecordListView).itemClicked(
							new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Object o = view
											.getTag(R.string.key_tag);
									// Relies on the adapter tagging each row with its DishRecord;
									// the order time passed on is order_time and receive_time
									// joined by a space.
									DishRecord dishRecord = (DishRecord) o;
									String orderId = dishRecord.getOrderId();
									String resId = dishRecord.getRes_id();
									Intent intent = new Intent(getActivity(),
											DishesListActivity.class);
									intent.putExtra("restaurantID", resId);
									intent.putExtra("isGoResHome", false);
									intent.putExtra("orderId", orderId);
									intent.putExtra("orderTime", dishRecord.getOrder_time() + " " + dishRecord.getReceive_time());
									startActivity(intent);
									((Activity) aQuery.getContext())
											.overridePendingTransition(
													R.anim.slide_right_in,
													R.anim.slide_left_out);
								}
							});
				}
				// Whatever JSON was used, fresh or from the cache, is written back under the same
				// key after the list is shown.
				try {
					CacheUtil.setJsonCache(getActivity(),
							url + "_" + userId, json);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajax) {

			}

			@Override
			public void abort() {

			}
		}).post(Constants.getUrl(getActivity(), "/index.php/User133/get_order_older"), params);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Undoes the registration made in onCreateView; removing it would leak the receiver with
		// the activity.
		getActivity().unregisterReceiver(orderFragChangeReceiver);
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
