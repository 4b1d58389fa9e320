/*
 * Shows a server-supplied HTML page chosen by the "type" intent extra. onCreate sets up a
 * single-column WebView and posts type to getMsySettings. The callback appends a style rule that
 * scales images to the view width and loads the combined markup into the WebView.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.beltalia.R;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class MsyServiceActivity extends BaseActivity {
	public final static String MSYSERVICE = "msyservice";
	public final static String MSYDESCRIPTION = "msydescription";
	
	private AQuery aQuery;
	private ErrorCode mErrorCode;
	private String type;
	private WebView descView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msy_service);
		setTitle(null);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		aQuery = new AQuery(this);
		descView = aQuery.id(R.id.descView).getWebView();
		WebSettings webSettings = descView.getSettings();
        // Single-column layout fits content to the view width so text does not need horizontal
        // scrolling.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		get_msy_service();
		mErrorCode = ErrorCode.getInstance(this);
	}
	
	public void get_msy_service() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type",type);
		HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery, new TypeToken<Object>() {}.getType());
		httpUtil.setOnHttpListener(new HttpListener<Object>() {

			@Override
			public void callback(String url, String response, Object t, AjaxStatus status) {
				int notHttpCode = status.getCode();
				// Anything other than status 200 with a body shows the HTTP error code and leaves
				// the page blank.
				if (!(notHttpCode == 200 && response != null)) {
					mErrorCode.showHttpError(notHttpCode);
					return;
				}
				// The reply is used as raw HTML. The appended style makes every image 100% wide
				// with proportional height.
				String content =response+"<style>img{width:100%;height:auto;overflow:hidden;}</style>";
				// A null base URL loads the page as about:blank, so only absolute links and image
				// addresses resolve.
				descView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			}

			@Override
			public void abort() {
				
			}

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
				
			}
		}).post(Constants.getUrl(getApplicationContext(), "/index.php/GetData133/getMsySettings"), params);
	}
}
