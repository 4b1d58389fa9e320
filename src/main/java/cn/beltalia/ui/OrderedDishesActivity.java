/*
 * Shows a working copy of the dishes held in Price, lets the adapter change quantities and submits
 * them as one order. submit picks a table: the cached one from foodApp if it belongs to this
 * restaurant, otherwise one fetched by GetAvailableTable. orderDishes builds OrderBeans, posts
 * them with the user's credentials and, on success, saves them to OrderDBHelper, clears Price and
 * closes the ordering screens; orderChange then makes onDestroy broadcast a refresh.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.beltalia.R;
import cn.beltalia.adapter.OrderedDishesAdatper;
import cn.beltalia.bean.OrderBean;
import cn.beltalia.bean.OrderInfo;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.db.OrderDBHelper;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.GetAvailableTable;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.Price;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 已点菜品：修改数量，提交到当前订台，成功后记入本地order.db（点评用）
 */
public class OrderedDishesActivity extends BaseActivity {
	private String restaurantID = "";
	private List<Price.OrderedBean> orderedList;
	private OrderedDishesAdatper orderedAdatper;
	/**
	 * Becomes true on the first quantity change or a successful submit and is never reset.
	 */
	private boolean orderChange = false;
	private ErrorCode mErrorCode;
	private PreferencesUtil mPreferencesUtil;
	private ProgressDialogUtil mProgressDialogUtil;
	private OrderDBHelper mDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordered_dishes);
		mErrorCode = ErrorCode.getInstance(this);
		mPreferencesUtil = PreferencesUtil.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mDbHelper = new OrderDBHelper(this);
		RestaurantDetail restaurantDetail = (RestaurantDetail) getIntent().getSerializableExtra("RestaurantDetail");
		if (restaurantDetail != null) {
			// Only the first member entry is read; its list must be non-empty whenever the extra
			// is present.
			restaurantID = restaurantDetail.getMember_rs().get(0).getRes_id();
		}

		orderedList = getOrderedList();
		orderedAdatper = new OrderedDishesAdatper(this, orderedList) {

			@Override
			public void setPriceCount(int[] array) {
				// 点菜界面据此刷新数量
				orderChange = true;
				// Tells the caller the order changed even if the user leaves without submitting.
				setResult(RESULT_OK);
				// 减到0的菜从列表去掉
				orderedList.clear();
				orderedList.addAll(getOrderedList());
				notifyDataSetChanged();
				setPrice(array);
			}
		};
		aQuery.id(R.id.orderedList).adapter(orderedAdatper);
		setPrice(Price.getCount());

		aQuery.id(R.id.submitButton).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * 已点菜的副本：适配器先改行里的数量再交给Price.setOrdered，不能直接改Price里的
	 */
	private List<Price.OrderedBean> getOrderedList() {
		List<Price.OrderedBean> list = new ArrayList<Price.OrderedBean>();
		for (Price.OrderedBean b : Price.getOrderedList()) {
			list.add(new Price.OrderedBean(b.priceInt, b.count, b.detail, b.mainIndex, b.itemIndex, b.cookTypeBeans,
					b.cookAttrOptionBeans));
		}
		return list;
	}

	private void setPrice(int[] count) {
		// count[0] is the total price and count[1] the dish count, e.g. {58, 3} shows three dishes
		// for 58 yuan; a zero total shows the short form.
		String str = "已点" + count[1] + "个菜    " + count[0] + "元";
		if (count[0] == 0) {
			str = "已点0个菜";
		}
		aQuery.id(R.id.orderedTotalView).text(str);
	}

	/**
	 * 提交到当前可点菜的本店订台；没有就取本店可用的订台
	 */
	private void submit() {
		if (orderedList.size() == 0) {
			ToastUtil.showToast(this, "您还没有点菜.");
			return;
		}
		OrderInfo table = foodApp.getAvailableTable();
		// A cached table is used only for this restaurant; otherwise the lookup result is cached
		// in foodApp before ordering.
		if (table != null && restaurantID.equals(table.getRes_id())) {
			orderDishes(table);
		} else {
			new GetAvailableTable(aQuery, restaurantID, null) {

				@Override
				public void availableTable(OrderInfo oi) {
					if (oi == null) {
						ToastUtil.showToast(OrderedDishesActivity.this, "您在本店还没有订位，请先订位或扫描桌上的二维码.");
					} else {
						foodApp.setAvailableTable(oi);
						orderDishes(oi);
					}
				}
			};
		}
	}

	private void orderDishes(OrderInfo table) {
		final List<OrderBean> obs = new ArrayList<OrderBean>();
		String createTime = DateTimeUtil.getNowDateTime();
		String username = mPreferencesUtil.getValue("key_login_username", "");
		for (Price.OrderedBean bean : orderedList) {
			// amount为单价
			OrderBean ob = new OrderBean(bean.detail.getDish_id(), String.valueOf(bean.priceInt),
					String.valueOf(bean.count), table.getOrderId(), createTime, bean.detail.getDish_name(),
					username, "0", bean.cookTypeBeans, null);
			ob.setCookAttrOptionBeans(bean.cookAttrOptionBeans);
			ob.setOrderTableInfo(table);
			obs.add(ob);
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", mPreferencesUtil.getValue("key_user_id", ""));
		params.put("password", mPreferencesUtil.getValue("key_login_password", ""));
		params.put("orderId", table.getOrderId());
		params.put("res_id", table.getRes_id());
		// Only fields marked @Expose are sent; for attribute options that means attr_id alone.
		params.put("dishes", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(obs));

		mProgressDialogUtil.show();
		HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery, new TypeToken<Object>() {
		}.getType());
		httpUtil.setOnHttpListener(new HttpListener<Object>() {

			@Override
			public void initAjaxCallback(AjaxCallback<?> cb) {
			}

			@Override
			public void callback(String url, String json, Object o, AjaxStatus status) {
				mProgressDialogUtil.dismiss();
				int notHttpCode = status.getCode();
				// A non-200 status with no body is shown as an HTTP error; otherwise
				// mErrorCode.show judges the JSON, and a false result is treated as success.
				if (notHttpCode != 200 && json == null) {
					mErrorCode.showHttpError(notHttpCode);
				} else if (!mErrorCode.show(json)) {
					// 点菜成功：记入本地，清空已点，关闭点菜的各界面
					mDbHelper.insert(obs);
					// Price is cleared only after the local insert; a failed request clears
					// nothing, so the selection stays for another try.
					Price.clear();
					Price.PriceCountTempArray.clear();
					orderChange = true;
					setResult(RESULT_OK);
					foodApp.killAllAc();
					finish();
				}
			}

			@Override
			public void abort() {
			}
		}).post(Constants.getUrl(getApplicationContext(), "/index.php/ModifyData133/orderDishes"), params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 已点有变化才通知点菜界面和订单列表刷新
		if (orderChange) {
			// Sent once when the screen is destroyed, not at each change.
			sendBroadcast(new Intent("cn.beltalia.order.change.tag.action"));
		}
	}
}
