/*
 * Requests one page of the logged-in user's orders from the order-message endpoint and hands the
 * parsed list to a registered listener. The user id and password come from stored preferences, and
 * the page and type come from the caller. HttpUtil parses the JSON reply into a list of OrderInfo.
 * Every HttpUtil callback is forwarded unchanged, but only if a listener is set.
 */
package cn.beltalia.util;

import android.content.Context;

import cn.beltalia.bean.OrderInfo;
import cn.beltalia.impl.GetBookingInfoListener;
import cn.beltalia.impl.HttpListener;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class GetBookingInfo {
	private static final String TAG = "GetBookingInfo";

	private AQuery aQuery = null;
	private ProgressDialogUtil mProgressDialogUtil;
	private ErrorCode mErrorCode;
	/**
	 * Stays null when the constructor receives null, and that null is then put into the request
	 * parameters.
	 */
	private String type;
	private PreferencesUtil mPreferencesUtil;
	private GetBookingInfoListener mGetBookingInfoListener;
	private Context mContext;

	public void setOnGetBookingInfoListener(
			GetBookingInfoListener getBookingInfoListener) {
		this.mGetBookingInfoListener = getBookingInfoListener;
	}

	public GetBookingInfo(AQuery aQuery, String type) {
		this.aQuery = aQuery;
		if (type != null)
			this.type = type;
		mProgressDialogUtil = ProgressDialogUtil.getInstance(aQuery
				.getContext());
		mProgressDialogUtil
				.setOnDismissListener(new ProgressDialogUtil.DismissListener() {
					@Override
					public void onDismiss() {
					}
				});
		mErrorCode = ErrorCode.getInstance(aQuery.getContext());
		mPreferencesUtil = PreferencesUtil.getInstance(aQuery.getContext());
	}

	/**
	 * currentPage is sent as current_page. Missing preferences fall back to empty strings, so the
	 * request is still posted without a stored login.
	 */
	public void get(int currentPage) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		final String userId = mPreferencesUtil.getValue(
				"key_user_id", "");
		final String password = mPreferencesUtil.getValue(
				"key_login_password", "");
		params.put("userId", userId);
		params.put("password", password);
		params.put("current_page", currentPage);
		params.put("type", type);
		// The anonymous TypeToken subclass keeps the generic type List<OrderInfo> so Gson can
		// build the list.
		HttpUtil<List<OrderInfo>> httpUtil = new HttpUtil<List<OrderInfo>>(
				aQuery,
				new TypeToken<List<OrderInfo>>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<List<OrderInfo>>() {

			@Override
			public void callback(String url, String str, List<OrderInfo> t,
					AjaxStatus status) {
				// The field is read when the reply arrives, so a listener registered after get is
				// called still receives it; without one the reply is dropped.
				if (mGetBookingInfoListener != null)
					mGetBookingInfoListener.callback(url, str, t, status);
			}

			@Override
			public void initAjaxCallback(AjaxCallback<?> cb) {
				if (mGetBookingInfoListener != null)
					mGetBookingInfoListener.initAjaxCallback(cb);
			}

			@Override
			public void abort() {
				if (mGetBookingInfoListener != null)
					mGetBookingInfoListener.abort();
			}
		}).post(
				Constants.getUrl(aQuery.getContext(),
						"/index.php/User133/get_order_msg"), params);
	}
}
