/*
 * Lists the dishes the logged-in user has ordered at one restaurant so one can be chosen for
 * review. onCreate reads the restaurant id and, only when it is non-empty, posts the stored user
 * id and that restaurant id. The callback either shows the no-dish text or binds the returned
 * records to the list through BookingDishesRecordAdatper_2.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.adapter.BookingDishesRecordAdatper_2;
import cn.beltalia.bean.DishRecord;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 点评选择菜品页面
 */
public class ReviewSelectActivity extends BaseActivity {
	/** 餐厅Id */
	private String restaurantID = "";
	/** 错误码 */
	private ErrorCode mErrorCode;
	/** 偏好管理 */
	private PreferencesUtil mPreferencesUtil;
	private ProgressDialogUtil mProgressDialogUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_select_activity);
		mPreferencesUtil = PreferencesUtil.getInstance(this);
		Intent intent = getIntent();
		restaurantID = intent.getStringExtra("restaurantID");
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mErrorCode = ErrorCode.getInstance(this);
		if (!TextUtils.isEmpty(restaurantID)) {
			// 订单饭菜记录
			orderDishes();
		}
	}
	/**
	 * 订单饭菜记录
	 */
	private void orderDishes() {
		HashMap<String, Object> params = new HashMap<String, Object>();

		// An empty user id is sent when none is stored; the request still goes out.
		params.put("userId", mPreferencesUtil.getValue("key_user_id", ""));
		params.put("res_id", restaurantID);

		HttpUtil<LinkedList<DishRecord>> httpUtil = new HttpUtil<LinkedList<DishRecord>>(
				aQuery, new TypeToken<LinkedList<DishRecord>>() {
				}.getType());
		// The progress dialog is shown before the post and dismissed first thing in the callback,
		// whatever the outcome.
		mProgressDialogUtil.show();
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<DishRecord>>() {

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
			}

			@Override
			public void callback(String url, String response,
					LinkedList<DishRecord> t, AjaxStatus status) {
				String no_data = "4701";
				mProgressDialogUtil.dismiss();
				// The trimmed raw response is compared with the no_data code before the parsed
				// list is used; a match shows the no-dish text and skips the adapter.
				if (no_data.equals(response.trim())) {
					((TextView) findViewById(R.id.hasNoDishTxt)).setVisibility(View.VISIBLE);
					return;
				}
				BookingDishesRecordAdatper_2 dishAdatper = new BookingDishesRecordAdatper_2(
						ReviewSelectActivity.this, t);
				// An empty list leaves the view as laid out; the list is made visible and bound
				// only when records exist.
				if (t.size() > 0) {
					aQuery.id(R.id.hasNoDishTxt).visibility(View.GONE);
					aQuery.id(R.id.dishRecordListView).visible();
					aQuery.id(R.id.dishRecordListView).adapter(dishAdatper);
				}
			}

			@Override
			public void abort() {
			}
		}).post(
				Constants.getUrl(getApplicationContext(),
						"/index.php/User133/get_order_older"), params);
	}
}
