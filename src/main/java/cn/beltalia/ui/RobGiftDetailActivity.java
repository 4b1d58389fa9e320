/*
 * Shows one gift voucher and lets the user claim or share it. onCreate needs a RobGiftInfoBean in
 * the intent under KEY_GFIT_INFO and finishes without one. Otherwise initData requests the voucher
 * detail by user id and gift id, and its callback fills the title, two web views, the quantity
 * text and the cover image, and picks which claim button to show. The detail is kept in
 * robgiftDetailBean so onClick can refuse a second claim before doRobGift sends the claim and
 * opens MineGiftActivity on success.
 */
package cn.beltalia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.beltalia.R;
import cn.beltalia.bean.RobGiftDetailBean;
import cn.beltalia.bean.RobGiftInfoBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.ImageUtil;
import cn.beltalia.util.NoDoubleClick;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ShareUtil;
import cn.beltalia.util.ToastUtil;
import cn.beltalia.view.DefaultProgressDialog;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;

/**
 * 礼物详情
 */
public class RobGiftDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra key under which callers pass the RobGiftInfoBean.
	 */
	public final static String KEY_GFIT_INFO = "gift_info";
	/** 载入进度条 */
	private DefaultProgressDialog progressDialog;

	// 用户ID
	private String userId;
	// 使用偏好顾虑
	private PreferencesUtil mPreferencesUtil;

	/**
	 * Voucher from the intent; its id is the gifts_id of both the detail and the claim request and
	 * the id used for sharing.
	 */
	private RobGiftInfoBean robGiftInfoBean;

	/**
	 * Assigned only in the detail callback, when no error code is reported and a bean was parsed.
	 */
	private RobGiftDetailBean robgiftDetailBean;

	/** 错误码 */
	private ErrorCode mErrorCode;
	/** 进度条 */
	private ProgressDialogUtil mProgressDialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rob_gift_detail);
		foodApp.addActivity(this);
		robGiftInfoBean = (RobGiftInfoBean) getIntent().getSerializableExtra(
				RobGiftDetailActivity.KEY_GFIT_INFO);
		if (robGiftInfoBean == null) {
			ToastUtil.showToast(this, "不存在该礼品券信息！");
			finish();
		} else {
			mPreferencesUtil = PreferencesUtil.getInstance(this);
			mErrorCode = ErrorCode.getInstance(this);
			mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
			initData();
			// initView creates progressDialog, which the web view client set in the detail
			// callback shows and dismisses.
			initView();
		}
	}

	private void initView() {
		progressDialog = new DefaultProgressDialog(this);
		progressDialog.setMessage("加载中...");
		aQuery.id(R.id.btn_rob_gift).clicked(this);
		aQuery.id(R.id.giftShareButton_top).clicked(this);
	}

	private void initData() {
		HashMap<String, Object> params = new HashMap<String, Object>();

		// An empty user id is sent when none is stored, so the detail is still requested for a
		// logged-out user.
		params.put("user_id", mPreferencesUtil.getValue("key_user_id", ""));
		params.put("gifts_id", robGiftInfoBean.getId());
		mProgressDialogUtil.show();
		HttpUtil<RobGiftDetailBean> httpUtil = new HttpUtil<RobGiftDetailBean>(
				aQuery, new TypeToken<RobGiftDetailBean>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<RobGiftDetailBean>() {

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
			}

			@Override
			public void callback(String url, String response,
					RobGiftDetailBean t, AjaxStatus status) {
				mProgressDialogUtil.dismiss();
				// 返回码
				int returnCode = status.getCode();
				// 网络异常
				if (returnCode != 200 && response == null) {
					mErrorCode.showHttpError(returnCode);
					if (t == null) {
						return;
					}
				}
				// 不存在异常码
				if (!mErrorCode.show(response) && t != null) {
					robgiftDetailBean = t;
					aQuery.id(R.id.gift_title_name).text(t.getRes_name());
					WebView webView = aQuery.id(R.id.robgiftDescView).getWebView();
					WebSettings setting = webView.getSettings();
					setting.setJavaScriptEnabled(true);
					setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					// The server's HTML is wrapped in a UTF-8 page with images forced to full
					// width so pictures scale to the web view; the same head and end also wrap the
					// rule text below.
					String head = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head><body  style=\"display:inline\">";
					String end = "</body></html>";
					String dishContent = "<div style='width:100%;overflow:hidden;'>"
							+ t.getContent()
							+ "</div><style>img{width:100%;height:auto;overflow:hidden;}</style>";
					webView.loadDataWithBaseURL(null, head + dishContent + end, "text/html", "UTF-8", null);
					String gift_desc = "";
					// A showdays value other than "0" gives the dated text with days, total,
					// today's and remaining counts; "0" gives only total and remaining.
					// Html.fromHtml renders the red font tags.
					if (!"0".equals(t.getShowdays())) {
						gift_desc = t.getBdate() + "至" + t.getEdate()
								+ "，分<font color='red'>" + t.getShowdays()
								+ "</font>天赠送，总量：" + "<font color='red'>"
								+ t.getQty() + "</font>张<br>今天数量："
								+ "<font color='red'>" + t.getQty_today()
								+ "</font>张，剩余：" + "<font color='red'>"
								+ t.getQty_left() + "</font>张，每人限领一张。";
					} else {
						gift_desc = "总量：<font color='red'>" + t.getQty()
								+ "</font>张      剩余：" + "<font color='red'>"
								+ t.getQty_left() + "</font>张，每人限领一张";
					}
					aQuery.id(R.id.gift_number).text(Html.fromHtml(gift_desc));
					WebView wvCommont = aQuery.id(R.id.wv_gift_rule).getWebView();
					setting.setJavaScriptEnabled(true);
					// Colour 0 is fully transparent, so the layout behind shows through the rule
					// view.
					wvCommont.setBackgroundColor(0); // 设置背景色
					wvCommont.loadDataWithBaseURL(null, head + "<div style='width:100%;overflow:hidden;'>"+ t.getDescription()
							+ "</div><style>img{width:100%;height:auto;overflow:hidden;}</style>" + end, "text/html", "utf-8",
							null);

					// Shows the loading dialog while the rule page loads and hides it when loading
					// finishes or fails.
					wvCommont.setWebViewClient(new WebViewClient() {

						/**
						 * 当页面加载开始的时候执行
						 */
						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							progressDialog.showDialog();
							super.onPageStarted(view, url, favicon);
						}

						/**
						 * 当页面加载完成的时候执行
						 */
						@Override
						public void onPageFinished(WebView view, String url) {
							progressDialog.dismissDialog();
							super.onPageFinished(view, url);
						}

						/**
						 * 当页面加载出现错误的时候执行
						 */
						@Override
						public void onReceivedError(WebView view, int errorCode,
								String description, String failingUrl) {
							progressDialog.dismissDialog();
							super.onReceivedError(view, errorCode, description,
									failingUrl);
						}

					});
					ImageView imageView = (ImageView) aQuery
							.id(R.id.img_rob_gift_fengmian).getView();
					ImageLoader.getInstance().displayImage(t.getLogoURL(), imageView,
							Constants.NEW_IMAGE_OPTIONS, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									if (loadedImage != null) {
										// When the returned scale is not 1, the view height
										// becomes the bitmap height times the scale; a
										// 300-pixel-high bitmap with scale 2 gives 600. The false
										// argument sets pixels rather than dp.
										float scale = ImageUtil.getWidthScale(view.getWidth(), loadedImage.getWidth());
										if(scale != 1){
											int imgHeight = (int)(loadedImage.getHeight() * scale);
											aQuery.id(R.id.img_rob_gift_fengmian).height(imgHeight, false);
										}
									}

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
					// An is_rec of "1" marks the voucher as already claimed: the claim button gets
					// a plain colour instead of the red drawable.
					if ("1".equals(t.getIs_rec())) {
						aQuery.id(R.id.btn_rob_gift).backgroundColor(
								getResources().getColor(R.color.text_color_1));
					} else {
						aQuery.id(R.id.btn_rob_gift).background(
								R.drawable.button_red);
					}
					// An is_over of "1" shows the no-gift button; only otherwise is the claim
					// button made visible.
					if ("1".equals(t.getIs_over())) {
						aQuery.id(R.id.btn_no_gift_torob).visibility(
								View.VISIBLE);
					} else {
						aQuery.id(R.id.btn_rob_gift).visibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void abort() {
			}
		}).get(
				Constants.getUrl(getApplicationContext(),
						"/index.php/Gifts/getGiftsDetail"), params);
	}

	private void doRobGift() {
		// Without a stored user id the user is sent to MineLoginActvity and this page finishes, so
		// no claim request is made.
		if (TextUtils.isEmpty(mPreferencesUtil.getValue("key_user_id","")) ) {
			ToastUtil.showToast(aQuery.getContext(), "请先登录再进行操作！");
			Intent intent = new Intent();
			intent.setClass(aQuery.getContext(), MineLoginActvity.class);
			startActivity(intent);
			((Activity) aQuery.getContext()).overridePendingTransition(
					R.anim.slide_right_in, R.anim.slide_left_out);
			finish();
		} else {
			userId = mPreferencesUtil.getValue("key_user_id", "");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", userId);
			params.put("gifts_id", robGiftInfoBean.getId());
			mProgressDialogUtil.show();
			HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery,new TypeToken<Object>(){}.getType());
			httpUtil.setOnHttpListener(new HttpListener<Object>() {

				@Override
				public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
				}

				@Override
				public void callback(String url, String response, Object t,
						AjaxStatus status) {
					mProgressDialogUtil.dismiss();
					// 返回码
					int returnCode = status.getCode();
					// 网络异常
					if (returnCode != 200 && response == null) {
						mErrorCode.showHttpError(returnCode);
						return;
					}
					// 不存在异常码
					if (!mErrorCode.show(response)) {
						Intent intent = new Intent();
						intent.setClass(aQuery.getContext(),MineGiftActivity.class);
						startActivity(intent);
						((Activity) aQuery.getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
						finish();
					}

				}

				@Override
				public void abort() {
				}
			}).get(
							Constants.getUrl(getApplicationContext(),
									"/index.php/Gifts/recGifts"), params);
		}
	}

	@Override
	public void onClick(View v) {
		// 双击过滤
		if (NoDoubleClick.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.giftShareButton_top:
			ShareUtil shareUtil = new ShareUtil(aQuery, 4);
			// Shares by the id of the intent bean, so sharing does not depend on the detail having
			// loaded.
			shareUtil.doShare(true, robGiftInfoBean.getId(), null);
			break;
		case R.id.btn_rob_gift:
			// A voucher already claimed is refused without a request, and the button is made
			// unclickable.
			if ("1".equals(robgiftDetailBean.getIs_rec())) {
				ToastUtil.showToast(this, "您已经领取过该券，请勿重复领取！");
				aQuery.id(R.id.btn_rob_gift).clickable(false);
			} else {
				doRobGift();
			}
			break;
		default:
			break;
		}
	}
}
