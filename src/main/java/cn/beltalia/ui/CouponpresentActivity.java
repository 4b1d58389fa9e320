/*
 * Sends a coupon as a gift. It takes the parameter map passed in the starting intent, adds the
 * phone number the user typed, and posts it to couponGiftInternal. When ErrorCode does not flag
 * the response, it broadcasts a coupon list refresh action. It then closes every activity
 * registered with FoodApp, this one included, since onCreate registers it.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.beltalia.FoodApp;
import cn.beltalia.R;
import cn.beltalia.bean.DishRecord;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.ProgressDialogUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedList;

public class CouponpresentActivity extends BaseActivity {
	/**
	 * onCreate replaces this empty map with the "params" intent extra, so doPresent relies on the
	 * caller supplying that extra.
	 */
	private HashMap<String, Object> params = new HashMap<String, Object>();
	private ErrorCode mErrorCode;
	private ProgressDialogUtil mProgressDialogUtil;
	private FoodApp foodApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_present_online);

		foodApp = (FoodApp) getApplication();
		foodApp.addActivity(this);
		mErrorCode = ErrorCode.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		params = (HashMap<String, Object>) getIntent().getSerializableExtra("params");
	}

	/**
	 * Takes a View, the signature of a layout onClick handler. It writes into the shared params
	 * map, so a second tap overwrites the previous phone value.
	 */
	public void doPresent(View v) {
		params.put("phone", aQuery.id(R.id.coupon_present_phoneEdit).getText().toString());
		HttpUtil<LinkedList<DishRecord>> httpUtil = new HttpUtil<LinkedList<DishRecord>>(aQuery,
				new TypeToken<LinkedList<DishRecord>>() {
				}.getType());
		mProgressDialogUtil.show();
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<DishRecord>>() {

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
			}

			@Override
			public void callback(String url, String response, LinkedList<DishRecord> t, AjaxStatus status) {
				mProgressDialogUtil.dismiss();
				int notHttpCode = status.getCode();
				// Shows the HTTP error but does not return, so the same response still goes
				// through show(response) below.
				if (notHttpCode != 200 && response == null) {
					mErrorCode.showHttpError(notHttpCode);
				}
				if (!mErrorCode.show(response)) {
					Intent intent = new Intent("cn.beltalia.coupon.refreshList.action");
					sendBroadcast(intent);
					foodApp.killAllAc();
				}
			}

			@Override
			public void abort() {
			}

		}).post(Constants.getUrl(getApplicationContext(), "/index.php/Coupon133/couponGiftInternal"), params);
	}

}
