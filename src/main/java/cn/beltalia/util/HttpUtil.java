/*
 * Wraps AQuery requests that always fetch the body as a String and then parse it with Gson into
 * type. A caller creates an instance, sets an HttpListener, then calls get or post. createCallback
 * hands the callback to initAjaxCallback before the request is sent, so the listener can register
 * it for later cancellation. The raw text and the parsed object reach the listener's callback
 * together.
 */
package cn.beltalia.util;

import android.content.Context;

import cn.beltalia.impl.HttpListener;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 网络请求：AQuery发送，Gson把返回的JSON解析成type。
 * 服务器只返回一个数字代码（或不是JSON）时object为null，json仍是原文。
 */
public class HttpUtil<T> {
	private AQuery aQuery;
	private Type type;
	private HttpListener<T> mHttpListener;

	public HttpUtil(AQuery aQuery, Type type) {
		this.aQuery = aQuery;
		this.type = type;
	}

	/**
	 * 只用来拼接缓存用的完整URL
	 */
	public HttpUtil(Context context) {
	}

	/**
	 * Must be set before get or post, because initAjaxCallback is invoked only while the callback
	 * is being created; returns this for chaining.
	 */
	public HttpUtil<T> setOnHttpListener(HttpListener<T> httpListener) {
		this.mHttpListener = httpListener;
		return this;
	}

	/**
	 * GET请求，请求的地址就是getCompleteURL(url, params)
	 */
	public void get(String url, HashMap<String, Object> params) {
		aQuery.ajax(getCompleteURL(url, params), String.class, createCallback());
	}

	/**
	 * POST请求，参数里有File时AQuery用multipart上传
	 */
	public void post(String url, HashMap<String, Object> params) {
		AjaxCallback<String> cb = createCallback();
		// 没有参数也用POST
		cb.method(AQuery.METHOD_POST);
		aQuery.ajax(url, params, String.class, cb);
	}

	/**
	 * 新接口（MsyUser、Tandian、MsyTeam）的POST，和post(url, params)一样发送
	 */
	public void post(String url, HashMap<String, Object> params, boolean newApi) {
		post(url, params);
	}

	/**
	 * url?key=value&...，参数按名字排序并编码，值为null的参数不带；没有参数时就是url
	 */
	public String getCompleteURL(String url, HashMap<String, Object> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		// When url already carries a query string, the parameters are appended after & instead of
		// ?.
		sb.append(url.contains("?") ? "&" : "?");
		boolean first = true;
		// A TreeMap sorts the keys, so the same parameters always produce the same URL; for
		// example {b=2, a="x y", c=null} gives url?a=x+y&b=2.
		for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			if (!first) {
				sb.append("&");
			}
			first = false;
			sb.append(encode(entry.getKey())).append("=").append(encode(entry.getValue().toString()));
		}
		return sb.toString();
	}

	/**
	 * 取消列表里还没完成的请求
	 */
	public static void abortLastRequest(List<AjaxCallback<?>> list) {
		for (AjaxCallback<?> cb : list) {
			cb.abort();
		}
		list.clear();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java guarantees UTF-8 support, so this fallback is not reached.
			return s;
		}
	}

	private AjaxCallback<String> createCallback() {
		AjaxCallback<String> cb = new AjaxCallback<String>() {
			// Set when a response arrives, so that a later abort does not report an already
			// finished request to the listener as cancelled.
			private boolean done = false;

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				done = true;
				if (mHttpListener != null) {
					mHttpListener.callback(url, json, parse(json), status);
				}
			}

			@Override
			public void abort() {
				// 先通知调用者，被取消的请求仍会回调一次（json为null）
				if (!done && mHttpListener != null) {
					mHttpListener.abort();
				}
				super.abort();
			}
		};
		if (mHttpListener != null) {
			// Runs before the request is handed to AQuery, since get and post both build the
			// callback first.
			mHttpListener.initAjaxCallback(cb);
		}
		return cb;
	}

	@SuppressWarnings("unchecked")
	private T parse(String json) {
		// Bodies that are a bare integer after trimming, such as " 4000 ", yield null without
		// calling Gson; the listener still receives the raw text.
		if (json == null || json.trim().matches("-?\\d+")) {
			return null;
		}
		try {
			return (T) new Gson().fromJson(json, type);
		} catch (Exception e) {
			return null;
		}
	}
}
