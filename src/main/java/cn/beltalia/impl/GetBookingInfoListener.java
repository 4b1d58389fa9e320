/*
 * Callback contract for a booking-info request. initAjaxCallback hands over the AjaxCallback.
 * callback delivers the raw JSON, the parsed order list and the AjaxStatus. abort signals
 * cancellation.
 */
package cn.beltalia.impl;

import cn.beltalia.bean.OrderInfo;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.List;

public interface GetBookingInfoListener {
	void initAjaxCallback(AjaxCallback<?> cb);

	/**
	 * 
	 * @param url
	 * @param json
	 *            raw response, may be null
	 * @param orderList
	 *            parsed result, may be null
	 * @param status
	 */
	void callback(String url, String json, List<OrderInfo> orderList, AjaxStatus status);

	void abort();
}
