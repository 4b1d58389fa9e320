/*
 * Sends a review of a dish or order to the server's do_review endpoint and reports the outcome
 * through the abstract success and failure methods. Both submit methods build the form parameters,
 * show the progress dialog, post through HttpUtil and dismiss the dialog when the callback
 * arrives. The restaurant id given to the constructor and the user name from preferences are added
 * to every request.
 */
package cn.beltalia.util;

import android.text.TextUtils;

import cn.beltalia.bean.DishReviewBean;
import cn.beltalia.bean.OrderBean;
import cn.beltalia.impl.HttpListener;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public abstract class Review {

	private AQuery aQuery;

	private PreferencesUtil mPreferencesUtil;
	public final static int GOAL_ZHAN = 1;
	public final static int GOAL_TAN = 2;
	public final static int GOAL_PING = 3;
	private ProgressDialogUtil mProgressDialogUtil;
	private ErrorCode mErrorCode;
	private String restaurantID = "";
	public static final int TYPE_DISHES = 1;
	public static final int TYPE_CONTENT = 2;

	public Review(AQuery aQuery, String restaurantID) {
		this.aQuery = aQuery;
		mPreferencesUtil = PreferencesUtil.getInstance(aQuery.getContext());
		this.restaurantID = restaurantID;
		mProgressDialogUtil = ProgressDialogUtil.getInstance(aQuery.getContext());
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		mErrorCode = ErrorCode.getInstance(aQuery.getContext());
	}

	/**
	 * 
	 * @param goal
	 *            目的 1：赞 2：贬 3：评论
	 * @param ob
	 *            菜单对象
	 */
	public void submit(int type, Integer goal, String content, DishReviewBean ob, String orderId) {
		mProgressDialogUtil.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("res_id", restaurantID);
		// Null and empty content are both left out of the request.
		if (!TextUtils.isEmpty(content))
			params.put("content", content);
		// orderId is put even when it is null, unlike in submit_2, which takes it from ob.
		params.put("orderId", orderId);
		if (ob != null)
			params.put("dishesId", ob.getDish_id());
		// An empty string is sent when no user name is stored under this key.
		params.put("userId", mPreferencesUtil.getValue("key_login_username", ""));
		if (goal != null)
			params.put("goal", goal);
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
				// A non-200 status with no body shows an HTTP error. Any body, even with a non-200
				// status, goes to mErrorCode.show, and a true result there counts as failure. Only
				// when both checks pass is success called.
				if (notHttpCode != 200 && json == null) {
					mErrorCode.showHttpError(notHttpCode);
					Review.this.failure();
					return;
				} else if (mErrorCode.show(json)) {
					Review.this.failure();
					return;
				}
				Review.this.success();

			}

			@Override
			public void abort() {
			}

		}).post(Constants.getUrl(aQuery.getContext(), "/index.php/ModifyData133/do_review"), params);
	}

	/**
	 * Same request as submit, but the order and dish ids come from ob, and with a null ob neither
	 * id is sent.
	 */
	public void submit_2(int type, Integer goal, String content, OrderBean ob) {
		mProgressDialogUtil.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("res_id", restaurantID);
		if (!TextUtils.isEmpty(content))
			params.put("content", content);
		if (ob != null) {
			params.put("orderId", ob.getOrdersId());
			params.put("dishesId", ob.getDishesId());
		}
		params.put("userId", mPreferencesUtil.getValue("key_login_username", ""));
		if (goal != null)
			params.put("goal", goal);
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
				if (notHttpCode != 200 && json == null) {
					mErrorCode.showHttpError(notHttpCode);
					Review.this.failure();
					return;
				} else if (mErrorCode.show(json)) {
					Review.this.failure();
					return;
				}
				Review.this.success();

			}

			@Override
			public void abort() {
			}

		}).post(Constants.getUrl(aQuery.getContext(), "/index.php/ModifyData133/do_review"), params);
	}

	/**
	 * Called from the HTTP callback after the progress dialog is dismissed.
	 */
	public abstract void success();

	public abstract void failure();
}
