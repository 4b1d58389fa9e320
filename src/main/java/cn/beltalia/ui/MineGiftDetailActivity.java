/*
 * Shows one gift coupon in detail and lets the user use it. The GiftBean passed under "gift_info"
 * supplies the rec_id for a detail request. Its response fills in the merchant name, phone,
 * address, rule text (in a WebView) and logo, picks which action buttons to show, and stores the
 * merchant fields the click handlers use. Tapping the phone row or the book button dials the
 * stored number, the address row opens a map at the stored coordinates, and the use button asks
 * for confirmation before sending the finish request. A successful finish closes the screen and
 * broadcasts the refresh action the coupon list listens for.
 */
package cn.beltalia.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.GiftBean;
import cn.beltalia.bean.MineGiftDetailBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.ImageUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.StringCheck;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.beltalia.baidu.map.BaiduMapLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;

public class MineGiftDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Must match the "gift_info" literal the coupon list uses when it starts this screen.
	 */
	public static final String KEY_GFIT_INFO = "gift_info";
	private GiftBean giftInfoBean;
	/**
	 * Stays null until the detail request succeeds; the use button's handler reads it.
	 */
	private MineGiftDetailBean mineGiftDetailBean;
	private Context mContext;
	private ProgressDialogUtil mProgressDialogUtil;
	private PreferencesUtil mPreferencesUtil;
	private String userId;
	private ErrorCode mErrorCode;
	/**
	 * These five fields stay null until the detail response arrives, and until then the phone and
	 * book taps do nothing.
	 */
	private String resName;
	private String resAddress;
	private String telNumber;
	private String locationX;
	private String locationY;
	private Dialog noticeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_gift_detail);

		foodApp.addActivity(this);

		mContext = this;

		giftInfoBean = (GiftBean) getIntent().getSerializableExtra(
				KEY_GFIT_INFO);
		// With no gift in the intent, the screen closes without sending any request.
		if (giftInfoBean == null) {
			ToastUtil.showToast(mContext, "不存在该礼品券信息！");
			finish();
		} else {
			mPreferencesUtil = PreferencesUtil.getInstance(this);
			mErrorCode = ErrorCode.getInstance(this);
			mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
			userId = mPreferencesUtil.getValue("key_user_id", "");
			if (userId == null) {
				ToastUtil.showToast(this, "登录失效,请重新失效！");
			} else {
				// The detail request starts before the click listeners are attached.
				initData();
				initView();
			}
		}
	}

	private void initView() {
		aQuery.id(R.id.linear_tel).clicked(this);
		aQuery.id(R.id.linear_gift_address).clicked(this);
		aQuery.id(R.id.btn_mine_gift_book).clicked(this);
		aQuery.id(R.id.btn_mine_gift_use).clicked(this);
		aQuery.id(R.id.txt_goto_suggest).clicked(this);
	}

	private void initData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The detail request needs only the coupon record id.
		params.put("rec_id", giftInfoBean.getRec_id());
		mProgressDialogUtil.show();
		@SuppressWarnings({ "serial", "rawtypes" })
		HttpUtil<MineGiftDetailBean> httpUtil = new HttpUtil<MineGiftDetailBean>(
				aQuery, new TypeToken<MineGiftDetailBean>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<MineGiftDetailBean>() {

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

			}

			@Override
			public void callback(String url, String response,
					MineGiftDetailBean t, AjaxStatus status) {
				mProgressDialogUtil.dismiss();
				int notHttpCode = status.getCode();
				// A non-200 status with no body shows an HTTP error and leaves the page unfilled.
				if (notHttpCode != 200 && response == null) {
					mErrorCode.showHttpError(notHttpCode);
				} else {
					// The page is filled only when mErrorCode.show(response) returns false.
					if (!mErrorCode.show(response)) {
						aQuery.id(R.id.gift_res_name).text(t.getMemberName());
						aQuery.id(R.id.gift_tel_view).text(
								"电话：" + t.getTel());
						aQuery.id(R.id.gift_address).text(
								"地址：" + t.getAddress());
						// head and end wrap the description in a full HTML page declared as UTF-8.
						String head = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head><body  style=\"display:inline\">";
						String end = "</body></html>";

						final WebView webView = aQuery.id(R.id.wv_gift_rule)
								.getWebView();

						// Colour 0 is fully transparent, so the layout behind the WebView shows
						// through.
						webView.setBackgroundColor(0);
						// The description goes inside a full-width div, followed by a style rule
						// that scales every img to 100% width with automatic height.
						webView.loadDataWithBaseURL(
								null,
								head
										+ "<div style='width:100%;overflow:hidden;'>"
										+ t.getDescription()
										+ "</div><style>img{width:100%;height:auto;overflow:hidden;}</style>"
										+ end, "text/html", "utf-8", null);
						// 是否已经使用:1为已经完成，0 为未完成
						if ("1".equals(t.getIs_finish())) {
							// A finished coupon shows only the used marker; an unfinished one
							// shows the use button, and shows the booking row only when is_book is
							// "1".
							aQuery.id(R.id.btn_mine_gift_has_used).visibility(
									View.VISIBLE);
						} else {
							aQuery.id(R.id.btn_mine_gift_use).visibility(
									View.VISIBLE);

							// 是否可预约1:可以，0：不能
							if ("1".equals(t.getIs_book())) {
								aQuery.id(R.id.linear_mine_gift_book)
										.visibility(View.VISIBLE);
							}
						}

						ImageView imageView = (ImageView) aQuery.id(R.id.img_mine_gift)
								.getView();
						ImageLoader.getInstance().displayImage(
								t.getLogoURL(),
								imageView,
								Constants.NEW_IMAGE_OPTIONS,
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String s,
											View view) {
									}

									@Override
									public void onLoadingFailed(String s,
											View view, FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(String s,
											View view, Bitmap bitmap) {
										if (bitmap != null) {
											float scale = ImageUtil
													.getWidthScale(
															view.getWidth(),
															bitmap.getWidth());
											// When the scale is not 1, the view height becomes the
											// bitmap height times the scale: a bitmap 300 pixels
											// high with a scale of 2.0 gives a view 600 pixels
											// high.
											if (scale != 1) {
												int height = (int) (bitmap
														.getHeight() * scale);
												aQuery.id(R.id.img_mine_gift)
														.height(height, false);
											}

										}
									}

									@Override
									public void onLoadingCancelled(String s,
											View view) {
									}
								});
						
						// Stored only after a successful response; the use button's handler reads
						// mineGiftDetailBean.
						mineGiftDetailBean = t;
						resName = t.getMemberName();
						resAddress = t.getAddress();
						telNumber = t.getTel();
						locationX = t.getLocationX();
						locationY = t.getLocationY();
					}
				}
			}

			@Override
			public void abort() {
			}
		}).get(Constants.getUrl(getApplicationContext(), "/index.php/Gifts/getMyGiftsDetail"), params);
	}

	/**
	 * 使用礼品券
	 */
	private void doUseMineGift() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("rec_id", giftInfoBean.getRec_id());
		// Unlike the detail request, the finish request also sends the user id.
		params.put("user_id", userId);
		mProgressDialogUtil.show();
		@SuppressWarnings({ "rawtypes", "serial" })
		HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery,
				new TypeToken<Object>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<Object>() {

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

			}

			@Override
			public void callback(String url, String response, Object t,
					AjaxStatus status) {
				mProgressDialogUtil.dismiss();

				int notHttpCode = status.getCode();
				if (notHttpCode != 200 && response == null) {
					mErrorCode.showHttpError(notHttpCode);
				} else {

					if (!mErrorCode.show(response)) {
						// After closing, the broadcast makes the coupon list run a pull-down
						// refresh from page 1, so the used coupon shows its new state.
						finish();
						sendBroadcast(new Intent("cn.beltalia.gift.refreshList.action"));
					}
				}
			}

			@Override
			public void abort() {
			}
		}).get(Constants.getUrl(getApplicationContext(), "/index.php/Gifts/finishGifts"), params);
	}

	/**
	 * 提示使用礼品券
	 */
	private void showNoticeDialog() {
		// A new dialog is built on each call from the update_tip_dialog layout, with its buttons
		// relabelled as cancel and confirm.
		noticeDialog = new Dialog(mContext, R.style.clearDialog);
		Window window = noticeDialog.getWindow();
		window.getAttributes().gravity = Gravity.CENTER;
		window.setContentView(R.layout.update_tip_dialog);

		window.findViewById(R.id.noButton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						noticeDialog.dismiss();
					}
				});

		// 提示内容
		TextView descView = (TextView) window
				.findViewById(R.id.update_tip_text);
		Button laterButton = (Button) window.findViewById(R.id.noButton);

		laterButton.setText("取消");

		Button comfirmUpdateButton = (Button) window
				.findViewById(R.id.comfirmUpdateButton);

		comfirmUpdateButton.setText("确定");
		// Only the confirm button sends the finish request; cancel just closes the dialog.
		comfirmUpdateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
				doUseMineGift();
			}
		});

		String description = "使用此礼品券";
		descView.setText(Html.fromHtml(description));

		noticeDialog.show();

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 用户点击电话号码,拨打电话
		case R.id.linear_tel:
			// TextUtils.isEmpty is also true for null, so nothing happens before the detail
			// response arrives.
			if (!TextUtils.isEmpty(telNumber)) {
				Intent intent_tel = new Intent();
				intent_tel.setAction("android.intent.action.DIAL");
				intent_tel.setData(Uri.parse("tel:" + telNumber));
				startActivity(intent_tel);
			}
            break;
        case R.id.linear_gift_address:
            // Both coordinates must be present; locationX is sent as the longitude and locationY
            // as the latitude.
            if (StringCheck.isEmpty(locationY) || StringCheck.isEmpty(locationX)) {
                ToastUtil.showToast(this, "没有该商家地图坐标");
            } else {
                Intent intent_loc = new Intent(this,
                        BaiduMapLocation.class);
                intent_loc.putExtra("longitude", locationX);
                intent_loc.putExtra("latitude", locationY);
                intent_loc.putExtra("resName", resName);
                intent_loc.putExtra("resAddress", resAddress);
                startActivity(intent_loc);
            }
            break;
        case R.id.btn_mine_gift_book:
            if (!TextUtils.isEmpty(telNumber)) {
                Intent intent_book = new Intent();
                intent_book.setAction("android.intent.action.DIAL");
                intent_book.setData(Uri.parse("tel:" + telNumber));
                startActivity(intent_book);
            }
            break;
        // An is_over value of "1" blocks use with a toast; any other value opens the confirmation
        // dialog.
        case R.id.btn_mine_gift_use:
            // 判断是否已经过期
            if ("1".equals(mineGiftDetailBean.getIs_over())){
                ToastUtil.showToast(this,"您的礼品券已经过期，不能使用！");
            } else {
                showNoticeDialog();
            }
            break;
            case R.id.txt_goto_suggest:
                // Opens the feedback screen with key_suggest_type set to 2, using the same slide
                // animation as the other screen changes here.
                Intent intent_suggest = new Intent(this,
                        SuggestActivity.class);
                intent_suggest.putExtra("key_suggest_type",2);
                startActivity(intent_suggest);
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
			break;
		}
	}
}
