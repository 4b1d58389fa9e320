/*
 * Generic listener passed to HttpUtil.setOnHttpListener. Callers in the app check the status code
 * first, then the raw JSON, and only then the object parsed into T.
 */
package cn.beltalia.impl;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

public interface HttpListener<T> {
	void initAjaxCallback(AjaxCallback<?> cb);

	/**
	 * 
	 * @param url
	 * @param json
	 *            raw response, may be null
	 * @param object
	 *            parsed result, may be null
	 * @param status
	 */
	void callback(String url, String json, T object, AjaxStatus status);

	void abort();
}
