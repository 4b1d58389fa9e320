/*
 * Shows one restaurant's home page: name, phone, address, logo, slogan, latest news, offer, table
 * counts and branch count, plus buttons that open branch, map, booking, review, card and detail
 * screens. onCreate runs setup, which fills the header from a RestaurantInfo extra when one is
 * given and then requests RestaurantDetail by id. The response callback fills what is left and
 * stores mRestaurantDetail, which most button handlers need before they act. setHistory adds a
 * summary of past orders from the local database. Every request callback is kept in ack so
 * onDestroy can abort it.
 */
package cn.beltalia.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.beltalia.R;
import cn.beltalia.bean.OrderBean;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.bean.RestaurantInfo;
import cn.beltalia.bean.RestaurantMember;
import cn.beltalia.bean.RestaurantNews;
import cn.beltalia.bean.RestaurantTableCount;
import cn.beltalia.db.OrderDBHelper;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.CallbackManager;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.Price;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.StringCheck;
import cn.beltalia.util.ToastUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.beltalia.baidu.map.BaiduMapLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *未登录用户-商家首页 
 *
 */
public class NonMemberResHomeActivity extends BaseActivity {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Set from the response's news entries of type "1" and "3"; news and favour read their ids to
	 * open the detail screen.
	 */
	private RestaurantNews newsBean,favourBean;
	/**
	 * Filled by setup from RestaurantInfo, or by the response when only an id was given; in that
	 * case the coordinates are set to "".
	 */
	private String tel ,longitude, latitude;
	private String restaurantID = "";
	
	private CallbackManager mCallbackManager;
	private PreferencesUtil mPreferencesUtil;
	private ErrorCode mErrorCode;
	private ProgressDialogUtil mProgressDialogUtil;
	/**
	 * Every AjaxCallback started here is added so onDestroy can abort the ones still pending.
	 */
	private List<AjaxCallback<?>> ack = new ArrayList<AjaxCallback<?>>();
	// 商家详细数据
	private RestaurantDetail mRestaurantDetail;
	// 餐馆信息
	private RestaurantInfo restaurantInfo;
	
	/**
	 * Created in setTitle, so setHistory must run after setTitle.
	 */
	private OrderDBHelper mDbHelper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.non_restaurant_home);
		mCallbackManager = CallbackManager.getInstance(this);
		mPreferencesUtil = PreferencesUtil.getInstance(this);
		mErrorCode = ErrorCode.getInstance(this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// Any key event while the progress dialog is up, for example Back, closes the whole
		// screen; returning false leaves the key to the dialog as well.
		mProgressDialogUtil.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (mProgressDialogUtil.isShowing()) {
					finish();
				}
				return false;
			}
		});
		// Order matters: setup sets restaurantID and starts the request, setTitle creates
		// mDbHelper, and setHistory needs both.
		this.setup();
		this.setTitle();
		this.setHistory();
		aQuery.id(R.id.neterrorLayout).gone();
		aQuery.id(R.id.detailLayout_______).visible();
		// The error layout is shown only after a failed request; tapping it repeats getDetailById.
		aQuery.id(R.id.neterrorLayout).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDetailById();
			}
		});
	}
	
	/**
	 * 设置标题
	 */
	private void setTitle() {
		aQuery.id(R.id.backButton).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, so the title view sits at the right edge, vertically centred,
		// with the horizontal margin on its right.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		layoutParams.setMargins(0, 0, this.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0);
		aQuery.id(R.id.titleView).getView().setLayoutParams(layoutParams);
		
		aQuery.id(R.id.titleView).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subbranch();
			}
		});
		mDbHelper = new OrderDBHelper(this);
	}
	
	private void setup() {
		Intent intent = getIntent();
		// 商家详细数据
		restaurantInfo = (RestaurantInfo) intent.getSerializableExtra("RestaurantInfo");
		// Without a RestaurantInfo extra only the "restaurantID" extra is read; the header is then
		// filled from the response instead.
		if (restaurantInfo == null) {
			this.restaurantID = intent.getStringExtra("restaurantID");
		} else {
			// 商家id
			restaurantID = restaurantInfo.getRes_id();
			// 店铺图片
			String logoURL = restaurantInfo.getRes_logo();
			// 商家电话号码
			tel = restaurantInfo.getRes_tel();
			// 商家地址
			String address = restaurantInfo.getRes_address();
			//经度
			longitude = restaurantInfo.getRes_lx();
			//纬度
			latitude = restaurantInfo.getRes_ly();
			// 广告语
			String slogan = restaurantInfo.getRes_kh();
			// 优惠信息
			String favour = restaurantInfo.getNew_title();
			
			aQuery.id(R.id.nameView).text(restaurantInfo.getRes_name());
			aQuery.id(R.id.tel1View).text("电话：" + tel);
			aQuery.id(R.id.addressView).text("地址：" + address);
			aQuery.id(R.id.favourView).text(favour);
			aQuery.id(R.id.sloganView).text(slogan);
			imageLoader.displayImage(logoURL, aQuery.id(R.id.iconView).getImageView(), Constants.IMAGE_OPTIONS_2, animateFirstListener);
		}
		// Runs in both cases, because news, table counts, the card state and branch count come
		// only from the response.
		getDetailById();
	}
	
	/**
	 *  获取商家详细数据
	 */
	public void getDetailById() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("res_id", restaurantID);
		Type type = new TypeToken<RestaurantDetail>() {
		}.getType();
		HttpUtil<RestaurantDetail> httpUtil = new HttpUtil<RestaurantDetail>(aQuery,type);	
		// Dismissed at the top of the callback, whether the request succeeded or not.
		mProgressDialogUtil.show();
		httpUtil.setOnHttpListener(new HttpListener<RestaurantDetail>() {
			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
				ack.add(ajaxCallback);
			}
			@Override
			public void callback(String url, String response, RestaurantDetail t, AjaxStatus status) {
				// Resets to the detail view first, so a successful retry hides an error layout
				// shown by an earlier failure.
				aQuery.id(R.id.neterrorLayout).gone();
				aQuery.id(R.id.detailLayout_______).visible();
				mProgressDialogUtil.dismiss();
				int notHttpCode = status.getCode();
				// A status other than 200 shows the HTTP error and swaps in the tap-to-retry
				// layout.
				if (notHttpCode != 200) {
					mErrorCode.showHttpError(notHttpCode);
					aQuery.id(R.id.neterrorLayout).visible();
					aQuery.id(R.id.detailLayout_______).gone();
				} else {
					// When mErrorCode.show reports an error, the callback stops before storing t,
					// so the handlers keep showing the network toast.
					if (mErrorCode.show(response)) {
						return;
					}
					mRestaurantDetail = t;
					// Opened by id only: the header comes from the first member_rs entry, and the
					// coordinates are blanked so address shows the no-coordinates toast.
					if (restaurantInfo == null) {
						RestaurantMember member = mRestaurantDetail.getMember_rs().get(0);
						imageLoader.displayImage(member.getRes_logo(), aQuery.id(R.id.iconView)
								.getImageView(), Constants.IMAGE_OPTIONS,
								animateFirstListener);
						tel = member.getRes_tel();
						String address = member.getRes_address();
						longitude = "";
						latitude = "";
						aQuery.id(R.id.nameView).text(member.getRes_name());
						aQuery.id(R.id.tel1View).text("电话：" + tel);
						aQuery.id(R.id.addressView).text("地址：" + address);
						aQuery.id(R.id.sloganView).text(member.getRes_kh());
					}
					List<RestaurantNews> restaurantNewsArray = t.getNews_rs();
					List<RestaurantTableCount> restaurantTableCountArray = t.getTable_count();

					// Type "1" is the latest news and "3" the offer; a later entry of the same
					// type replaces an earlier one, and a row is shown only for a non-empty title.
					for (RestaurantNews nnn : restaurantNewsArray) {
						String typenew = nnn.getType();
						String news = nnn.getTitle();
						if (typenew.equals("1")) {
							newsBean = nnn;
							if (!TextUtils.isEmpty(news)) {
								aQuery.id(R.id.newLayout).visible();
								aQuery.id(R.id.newView).text(news);
							}
						} else if (typenew.equals("3")) {
							favourBean = nnn;
							if (!TextUtils.isEmpty(news)) {
								aQuery.id(R.id.favourLayout).visible();
								aQuery.id(R.id.favourView).text(news);
							}
						}
					}
					// Decided on the view text, not on the beans, so favourView text set in setup
					// also keeps the offer row visible.
					if (TextUtils.isEmpty(aQuery.id(R.id.favourView).getText())) {
						aQuery.id(R.id.favourLayout).gone();
					}
					if (TextUtils.isEmpty(aQuery.id(R.id.newView).getText())) {
						aQuery.id(R.id.newLayout).gone();
					}
					// Table type "1" and "2" are appended with their counts; other types are
					// skipped. For example, entries (1,"3") and (2,"10") give "3个包间  10个散座  ".
					StringBuilder stringBuffer = new StringBuilder(255);
					for (RestaurantTableCount rtt : restaurantTableCountArray) {
						String number = rtt.getNumber();
						String type = rtt.getTable_type();
						if (type.equals("1")) {
							stringBuffer.append(number).append("个包间  ");
						} else if (type.equals("2")) {
							stringBuffer.append(number).append("个散座  ");
						}
					}
					aQuery.id(R.id.countView).text(stringBuffer.toString());
					
					Object uc = mRestaurantDetail.getUser_card();
					// A null user_card or one whose text is "false" greys out the card button and
					// makes it unclickable.
					if ((uc != null && uc.toString().equals("false") ) ||  uc == null) {
						aQuery.id(R.id.vipCardView).background(R.drawable.btn_restaurant_vipcard_none);
						aQuery.id(R.id.vipCardView).clickable(false);
					}
					
					String branCount = t.getBran_count();
					// A branch count other than "0" shows "分店N家" in the title; for "0" the title
					// keeps its layout text.
					if (!branCount.equals("0")) {
						aQuery.id(R.id.titleView).text("分店" + t.getBran_count()
								+ "家");
					}
				}
			}
			@Override
			public void abort() {
			}
		}).get(Constants.getUrl(getApplicationContext(),
				"/index.php/GetData133/getResById"), params);
	}

	/**
	 * 分店
	 */
	public void subbranch() {
		// Needs the loaded details; the name comes from RestaurantInfo when present, else from the
		// first member_rs entry.
		if (mRestaurantDetail == null) {
			ToastUtil.showToast(this, "网络不给力.");
		} else {
			Intent intent = new Intent(this, SubbranchActivity.class);
			intent.putExtra("restaurantID", restaurantID);
			// 仅通过 id 打开时没有 restaurantInfo，名称取自详细数据
			String restaurantName = restaurantInfo != null ? restaurantInfo.getRes_name()
					: mRestaurantDetail.getMember_rs().get(0).getRes_name();
			intent.putExtra("restaurantName", restaurantName);
			startActivity(intent);
		}
	}
	
	/**
	 * 店铺电话
	 */
	public void tel(final View view) {
		// ACTION_DIAL only opens the dialer with the number filled in and does not place the call;
		// nothing happens while tel is empty.
		if (!TextUtils.isEmpty(tel)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + tel));
			startActivity(intent);
		}
	}
	
	/**
	 * 商家地址
	 * @param view
	 */
	public void address(final View view) {
		// Coordinates exist only when the screen was opened with RestaurantInfo, since the
		// response path sets them to "".
		if (StringCheck.isEmpty(latitude) || StringCheck.isEmpty(longitude)) {
			ToastUtil.showToast(this, "没有该商家地图坐标");
		} else {
			Intent intent = new Intent(this, BaiduMapLocation.class);
			intent.putExtra("longitude", longitude);
			intent.putExtra("latitude", latitude);
			startActivity(intent);
		}
	}
	
	/**
	 * 优惠
	 */
	public void favour(final View view) {
		Intent intent = new Intent(this, NewsDetail2Activity.class);
		intent.putExtra("newId", favourBean.getId());
		startActivity(intent);
	}

	/**
	 * 最新消息
	 */
	public void news(final View view) {
		Intent intent = new Intent(this, NewsDetail2Activity.class);
		intent.putExtra("newId", newsBean.getId());
		startActivity(intent);
	}
	
	/**
	 * Passes the whole detail object plus the coordinates, which may be "" when opened by id.
	 */
	public void businessDetail(final View view) {
		if (mRestaurantDetail == null) {
			ToastUtil.showToast(this, "网络不给力.");
		} else {
			Intent intent = new Intent(this, BusinessDetailFragmentTabs.class);
			intent.putExtra("RestaurantDetail", mRestaurantDetail);
			intent.putExtra("longitude", longitude);
			intent.putExtra("latitude", latitude);
			
			startActivity(intent);
		}
	}
	
	/**
	 * 订座
	 */
	public void booking(final View view) {
		if (mRestaurantDetail == null) {
			ToastUtil.showToast(this, "网络不给力.");
		} else {
			// Booking opens only when the first member's is_book equals "0"; any other value does
			// nothing.
			RestaurantMember member = mRestaurantDetail.getMember_rs().get(0);
			String isBook = member.getIs_book();
			if (isBook.equals("0")) {
				Intent intent = new Intent(this, BookingSeatsActivity.class);
				intent.putExtra("RestaurantDetail", mRestaurantDetail);
				intent.putExtra("restaurantID", restaurantID);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 点餐
	 */
	public void orderDishes(final View view) {
		if (mRestaurantDetail == null) {
			ToastUtil.showToast(this, "网络不给力.");
		}
	}
	
	/**
	 * 评价
	 */
	public void evaluate(final View view) {
		// Silent when not logged in. If Price holds ordered dishes, OrderedDishesActivity opens
		// for a result with request code 1; otherwise the review screen opens directly.
		if (isLogin()) {
			if (mRestaurantDetail == null) {
				ToastUtil.showToast(this, "网络不给力.");
			} else {
				if (Price.getOrderedList().size() > 0) {
					Intent intent = new Intent(this, OrderedDishesActivity.class);
					intent.putExtra("RestaurantDetail", mRestaurantDetail);
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(this, ReviewActivity.class);
					intent.putExtra("restaurantID", restaurantID);
					intent.putExtra("RestaurantDetail", mRestaurantDetail);
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * 会员卡
	 */
	public void vipcard(final View view) {
		if (mRestaurantDetail == null) {
			ToastUtil.showToast(this, "网络不给力.");
		} else {
			Intent intent = new Intent(this, VipCardActivity.class);
			// user_card is passed on as a list of string maps under "userCardList"; when it is
			// null no screen opens.
			Object uc = mRestaurantDetail.getUser_card();
			if (uc != null) {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, String>> ucMapList = (ArrayList<HashMap<String, String>>) uc;
				intent.putExtra("userCardList", ucMapList);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * @return 是否已登录
	 */
	private boolean isLogin() {
		// Reads the stored "key_login_true" flag, false when it was never saved.
		return mPreferencesUtil.getValue("key_login_true", false);
	}
	
	/**
	 * 添加收藏
	 */
	public void collect(final View view) {
		// Only for logged-in users: posts the stored user id, password and restaurant id to
		// addStore, and mErrorCode.show reports the server's answer.
		if (isLogin()) {
			mProgressDialogUtil.show();
			HashMap<String, Object> params = new HashMap<String, Object>();
			String userId = mPreferencesUtil.getValue("key_user_id", "");
			String password = mPreferencesUtil.getValue("key_login_password", "");
			
			params.put("userId", userId);
			params.put("password", password);
			params.put("res_id", restaurantID);

			Type type = new TypeToken<Object>() {
			}.getType();

			HttpUtil<Object> httpUtil = new HttpUtil<Object>(aQuery,type);
			httpUtil.setOnHttpListener(new HttpListener<Object>() {
				@Override
				public void callback(String url, String response, Object t,AjaxStatus status) {
					mProgressDialogUtil.dismiss();
					mErrorCode.show(response);
				}

				@Override
				public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
					ack.add(ajaxCallback);
				}

				@Override
				public void abort() {
				}
			}).post(Constants.getUrl(getApplicationContext(), "/index.php/ModifyData133/addStore"), params);
		}
	}
	
	/**
	 * Sums recent local orders for this restaurant: count adds each qty and priceTotal adds qty
	 * times amount. For example, rows (qty 2, amount 15) and (qty 1, amount 30) give count 3 and
	 * total 60. A row whose qty or amount is not an integer adds nothing, because both are parsed
	 * before either sum changes.
	 */
	private void setHistory() {
		List<OrderBean> recentHistory = null;
		try {
			recentHistory = mDbHelper.selectRecent(restaurantID);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		int c,price;
		int count = 0;
		int priceTotal = 0;
		String buildDate = "";
		if (recentHistory != null) {
			for (OrderBean ob : recentHistory) {
				try {
					c = Integer.parseInt(ob.getQty());
					price = Integer.parseInt(ob.getAmount());
					count += c;
					priceTotal += c*price;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Updated for every row, parsed or not, so the shown date comes from the last row
				// in the list.
				buildDate = ob.getCreate_time(); 
			}
			// The history row is made visible only when at least one dish was counted; the date is
			// the part of create_time before the first space.
			if (count > 0) {
				try {
					String date = buildDate.split(" ")[0];
					aQuery.id(R.id.historyView).visible();
					aQuery.id(R.id.orderHistoryView).text(date + " 您在本店点了" + count + "个菜，合计" + priceTotal + "元");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 reloads the history; with RESULT_OK this screen also returns RESULT_OK
		// and closes.
		if (requestCode == 100) {
			setHistory();
		}
		
		if (resultCode == RESULT_OK  && requestCode == 100) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Aborts this screen's pending requests, and the CallbackManager entries under
		// SubbranchActivity.CALLBACK_102, so their responses are not handled after the screen is
		// gone.
		for (AjaxCallback<?> ajaxCallback : ack) {
			ajaxCallback.abort();
		}
		mCallbackManager.abort(SubbranchActivity.CALLBACK_102);
	}
}
