package jstack.notice.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 在不顯示的WebView裡打開路由認證頁
 */
public class WebViewUtils {

	@SuppressLint("SetJavaScriptEnabled")
	public static void initWebView(WebView webView,String url){
		webView.getSettings().setJavaScriptEnabled(true);
		// 頁面內的跳轉留在這個WebView裡
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	public static void WebViewHiddenURL(Activity activity,String url){
		initWebView(new WebView(activity), url);
	}
}
