/*
 * Hosts a JavaScript-enabled WebView showing either a URL from the intent or, when a
 * RestaurantInfo extra is given, that restaurant's member page. Links stay inside the WebView, and
 * a progress dialog covers each page load. If there is no network at start, the WebView is hidden
 * behind a panel with a settings dialog and a refresh button that reloads once connectivity
 * returns. The bottom buttons go to the restaurant home or list or share the page, and the
 * come_in_type extra decides how each navigates.
 */
package cn.beltalia.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.bean.RestaurantInfo;
import cn.beltalia.util.Constants;
import cn.beltalia.util.PersonalUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ShareUtil;
import cn.beltalia.util.ToastUtil;

public class WebPageActivity extends BaseActivity implements View.OnClickListener {
	public static final String KEY_RES_INFO = "RestaurantInfo";
	public static final String KEY_COME_TYPE = "come_in_type";
	private WebView mwebView;
	private LinearLayout linear_is_no_web;
	private TextView network_setting;
	private ImageView img_noweb_refresh;
	private String webUrl;
	private int comeType;
	private RestaurantInfo restaurantInfo;
	private ProgressDialogUtil mProgressDialogUtil;

	private Context _context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page_activity);

		_context = this;
		Intent intent = getIntent();
		String url = intent.getStringExtra("webUrl");
		// comeType defaults to 1 when the extra is absent; in onClick, 1 selects the
		// restaurant-context navigation.
		comeType = intent.getIntExtra(KEY_COME_TYPE, 1);
		restaurantInfo = (RestaurantInfo) intent.getSerializableExtra(KEY_RES_INFO);

		if (url != null) {
			webUrl = url;
		} else {
			webUrl = Constants.getUrl(this, "/");
		}

		// A RestaurantInfo extra overrides any "webUrl" extra: the page becomes the member page
		// with res_id appended, so res_id 42 gives ".../loginscreen/index.php?memberId=42".
		if (restaurantInfo != null) {
			webUrl = Constants.getUrl(this, "/loginscreen/index.php?memberId=") + restaurantInfo.getRes_id();
		}

		initView();
	}

	/**
	 * 初始化界面
	 */
	public void initView() {
		linear_is_no_web = (LinearLayout) findViewById(R.id.linear_is_no_web);
		network_setting = (TextView) findViewById(R.id.network_setting);
		img_noweb_refresh = (ImageView) findViewById(R.id.img_noweb_refresh);
		mwebView = (WebView) findViewById(R.id.web_page_webview);

		// The offline check only swaps the visible views; initWebView below still calls loadUrl.
		if (!PersonalUtil.isNetworkConnected(this)) {
			mwebView.setVisibility(View.GONE);
			linear_is_no_web.setVisibility(View.VISIBLE);
		}
		// Loading starts here before mProgressDialogUtil is assigned below; the WebViewClient
		// callbacks that use it run later on the main thread, after initView has returned.
		initWebView();

		/**
		 * 加载提示框
		 */
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);

		img_noweb_refresh.setClickable(true);
		img_noweb_refresh.setOnClickListener(clikListener);
		network_setting.setOnClickListener(clikListener);

		aQuery.id(R.id.imgbtn_go_res_home).clicked(this);
		aQuery.id(R.id.imgbtn_go_res_list).clicked(this);
		aQuery.id(R.id.inviteShareButton).clicked(this);
	}

	/**
	 * 初始化 WebView
	 */
	private void initWebView() {
		mwebView.getSettings().setJavaScriptEnabled(true);// 解析 JavaScript
		mwebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in the same view and returning true keeps every followed link
				// inside this WebView rather than handing it to another app.
				view.loadUrl(url);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mProgressDialogUtil.show();
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressDialogUtil.dismiss();
			}
		});

		mwebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0指滚动条不占用空间，直接覆盖在网页上

		mwebView.loadUrl(webUrl);

	}

	/**
	 * 重新加载
	 */
	View.OnClickListener clikListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.network_setting :
					openNetworkSettings();
					break;
				case R.id.img_noweb_refresh :
					// Refresh restores the WebView and reloads only when connectivity is back;
					// otherwise a toast is shown and the offline panel stays.
					if (PersonalUtil.isNetworkConnected(_context)) {
						linear_is_no_web.setVisibility(View.GONE);
						mwebView.setVisibility(View.VISIBLE);
						mwebView.reload();
					} else {
						ToastUtil.showToast(_context, "网络资源还没打开！");
					}
					break;
			}
		}

	};

	/**
	 * 启动网络连接设置
	 */
	private void openNetworkSettings() {
		new AlertDialog.Builder(this).setTitle("开启网络服务").setMessage("本软件需要使用网络资源，是否开启网络？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The positive button opens the system Settings app's main screen by
						// explicit component name, then closes the dialog.
						Intent intent = new Intent();
						// 跳到设置界面
						intent.setClassName("com.android.settings", "com.android.settings.Settings");
						startActivity(intent);
						dialog.cancel();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.imgbtn_go_res_home :
				// With comeType 1, the home button reopens RestaurantHomeActivity with CLEAR_TOP,
				// passes restaurantInfo along (which may be null), and closes this page; any other
				// type just closes it.
				if (comeType == 1) {
					intent.setClass(this, RestaurantHomeActivity.class);
					intent.putExtra("RestaurantInfo", restaurantInfo);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					finish();
				}
				break;
			case R.id.imgbtn_go_res_list :
				if (comeType == 1) {
					// For comeType 1, the restaurant tab is selected on the running MainActivity
					// obtained through its static getInstance before finishing; other types
					// restart MainActivity with CLEAR_TOP.
					MainActivity.getInstance().setCurrentTabByTag(RestaurantFragment.class.getSimpleName());
					finish();
				} else {
					intent.setClass(this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				break;
			case R.id.inviteShareButton :
				// Sharing requires restaurantInfo; without it the share button does nothing.
				if (restaurantInfo == null) {
					break;
				}
				String shareString = restaurantInfo.getRes_name() + "— —"
						+ restaurantInfo.getRes_kh() + "。";
				// Appending "&final=1" relies on webUrl already having a query string. That holds
				// here because a non-null restaurantInfo means onCreate built webUrl with
				// "?memberId=".
				String share_url = webUrl + "&final=1";

				ShareUtil shareUtil = new ShareUtil(aQuery, 2);
				shareUtil.doShare(true, shareString, share_url);
				break;
		}
	}

}
