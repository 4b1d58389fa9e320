/*
 * Shows a restaurant's menu as two linked lists: dish groups on the left, and on the right a paged
 * pull-to-refresh list of the selected group's dishes, with a running count and total price.
 * onCreate requests the restaurant detail when none was passed in and requests the group list.
 * When the groups arrive, the first group is checked and a pull refresh fires, which reaches
 * setRightContent to load page 1 of that group. setRightContent serves pages from a temporary JSON
 * cache when paging up or re-entering a group and otherwise asks the server; doList then appends
 * the dishes, strips the trailing total-count entry and advances the page. Order totals live in
 * the static Price state, which the adapters, an order-change broadcast and the exit dialog read
 * or clear.
 */
package cn.beltalia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.beltalia.R;
import cn.beltalia.adapter.DishesLeftGroupAdatper;
import cn.beltalia.adapter.DishesRightDetailAdatper;
import cn.beltalia.bean.DishesDetail;
import cn.beltalia.bean.DishesGroup;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.CacheUtil;
import cn.beltalia.util.CallbackManager;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.Price;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ProgressDialogUtil.DismissListener;
import cn.beltalia.util.ToastUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.PullToRefreshBase;
import com.lee.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.PullToRefreshListView;
import com.zxing.activity.CaptureActivity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class OrderDishesActivity extends BaseActivity {

	/**
	 * Tags registered with CallbackManager so requests can be grouped: -100 marks dish-detail
	 * requests, which a pull-down aborts before reloading, and CALLBACK_101 (-101) marks the
	 * group-list request.
	 */
	public static int CALLBACK_100 = -100;
	public static int CALLBACK_101 = CALLBACK_100 - 1;
	private Context context;
	private CallbackManager mCallbackManager;
	private ErrorCode mErrorCode;
	private AQuery aQuery = null;
	private DishesLeftGroupAdatper groupAdatper = null;
	private DishesRightDetailAdatper detailAdatper = null;
	private LinkedList<DishesGroup> dishesGroups = null;
	private LinkedList<DishesDetail> dishesDetails = null;
	private int currentGroupIndex = 0;
	private int rightCurrentPage = 1;
	/**
	 * True while a group is being entered fresh, at first load or after a group switch. Pull-up
	 * and any cache hit set it false, and it decides whether pull-down clears the list or drops
	 * the group's stored counts.
	 */
	private boolean isItemReEntry = true;
	private PullToRefreshListView mPullListView = null;
	private ListView mListView = null;
	/**
	 * Set from the "isJustScan" extra; when true the bottom order bar is hidden, the scan button
	 * shown, and the flag is passed on to the adapter and the detail screen.
	 */
	private Boolean isJustScan;
	private String restaurantID = "";
	private RestaurantDetail mRestaurantDetail;
	private PreferencesUtil mPreferencesUtil;
	private ProgressDialogUtil mProgressDialogUtil;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.ac_order_dishes);
		aQuery = new AQuery(this);
		context = this;
		Intent i = getIntent();
		restaurantID = i.getStringExtra("restaurantID");
		mRestaurantDetail = (RestaurantDetail) i
				.getSerializableExtra("RestaurantDetail");
		// The detail arrives asynchronously, so mRestaurantDetail may still be null when the ok
		// button or a dish row passes it on.
		if (mRestaurantDetail == null) {
			getDetailById();
		}
		isJustScan = i.getBooleanExtra("isJustScan", false);
		mCallbackManager = CallbackManager.getInstance(this);
		mErrorCode = ErrorCode.getInstance(this);
		mPreferencesUtil = PreferencesUtil.getInstance(context);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(context);
		mProgressDialogUtil.setOnDismissListener(new DismissListener() {

			@Override
			public void onDismiss() {
			}
		});

		// Opens the ordered-dishes screen with the current restaurant detail.
		aQuery.id(R.id.okView).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, OrderedDishesActivity.class);
				i.putExtra("RestaurantDetail", mRestaurantDetail);
				startActivity(i);
			}
		});

		if (isJustScan) {
			findViewById(R.id.dish_linear_bottom).setVisibility(View.GONE);
			findViewById(R.id.scanButton).setVisibility(View.VISIBLE);
		}

		foodApp.addActivity(this);

		// 返回
		aQuery.id(R.id.backButton).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// clearTipDialog returns true only when it has shown the exit dialog, which then
				// finishes the activity itself; otherwise the screen closes at once.
				if (!clearTipDialog(1)) {
					finish();
				}
			}
		});

		// 扫一扫
		aQuery.id(R.id.scanButton).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scanning needs a login; a logged-out user is sent to the login screen with a
				// slide animation instead of the camera.
				if (!isLogin()) {
					ToastUtil.showToast(aQuery.getContext(), "请先登录再进行操作！");
					Intent intent = new Intent();
					intent.setClass(aQuery.getContext(), MineLoginActvity.class);
					startActivity(intent);
					((Activity) aQuery.getContext()).overridePendingTransition(
							R.anim.slide_right_in, R.anim.slide_left_out);
				} else {
					Intent openCameraIntent = new Intent(context,
							CaptureActivity.class);
					// Request code 0 is the one onActivityResult checks to hand the scan result
					// on.
					startActivityForResult(openCameraIntent, 0);
				}
			}
		});

		// 监听点菜变化的广播，刷新价格
		registerReceiver(orderChangeReceiver, new IntentFilter(
				"cn.beltalia.order.change.tag.action"));

		// ////////right
		initRight();
		// ////////left
		initLeftMenu();
	}

	public void getDetailById() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("res_id", restaurantID);
		HttpUtil<RestaurantDetail> httpUtil = new HttpUtil<RestaurantDetail>(
				aQuery, new TypeToken<RestaurantDetail>() {
				}.getType());

		httpUtil.setOnHttpListener(
				new HttpListener<RestaurantDetail>() {

					@Override
					public void initAjaxCallback(
							AjaxCallback<?> ajaxCallback) {

					}

					@Override
					public void callback(String url, String response,
							RestaurantDetail t, AjaxStatus aSstatus) {
						int httpCode = aSstatus.getCode();
						if (httpCode == 200 && response != null) {
							// mErrorCode.show returns true when the response body carries an error
							// it reported; the detail is kept only when it returns false.
							if (!mErrorCode.show(response)) {
								mRestaurantDetail = t;
							}
						} else {
							mErrorCode.showHttpError(httpCode);
						}

					}

					@Override
					public void abort() {

					}
				}).get(
				Constants.getUrl(getApplicationContext(),
						"/index.php/GetData133/getResById"), params);
	}

	private void initLeftMenu() {
		dishesGroups = new LinkedList<DishesGroup>();

		groupAdatper = new DishesLeftGroupAdatper(context, dishesGroups);
		aQuery.id(R.id.leftMenuList).adapter(groupAdatper);
		aQuery.id(R.id.leftMenuList).itemClicked(new OnItemClickListener() {
			long time = 0;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Taps less than 400 ms after the previous one are ignored, and each ignored tap
				// restarts the window, so a steady burst of quick taps keeps being dropped.
				if (System.currentTimeMillis() - time < 400) {
					time = System.currentTimeMillis();
					return;
				}
				time = System.currentTimeMillis();
				// Re-tapping the current group does nothing; a new group clears the count label,
				// ends any running refresh and starts a pull refresh as a re-entry.
				if (currentGroupIndex != position) {
					aQuery.id(R.id.countView).text(" ");
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					setLastUpdateTime();

					groupAdatper.setItemChecked(position, true);
					isItemReEntry = true;
					doPullRefreshing();

					// The index changes after doPullRefreshing is called, so the index the refresh
					// listener reads depends on when the library invokes it.
					currentGroupIndex = position;
					detailAdatper.setMainIndex(currentGroupIndex);
				}
			}
		});

		// 数据填到Adapter
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("res_id", restaurantID);
		HttpUtil<List<DishesGroup>> httpUtil = new HttpUtil<List<DishesGroup>>(
				aQuery, new TypeToken<List<DishesGroup>>() {
				}.getType());

		httpUtil.setOnHttpListener(
				new HttpListener<List<DishesGroup>>() {
					boolean showToast = true;

					@Override
					public void callback(String url, String response,
							List<DishesGroup> t, AjaxStatus aSstatus) {
						int httpCode = aSstatus.getCode();
						if (httpCode == 200 && response != null) {
							if (!mErrorCode.show(response, showToast)) {
								dishesGroups.addAll(t);
								groupAdatper.refreshCheckedList();
								groupAdatper.notifyDataSetChanged();
								// showToast is still true unless the request was aborted, so
								// normally group 0 is checked before the first dish page loads.
								groupAdatper.setItemChecked(0, showToast);
								isItemReEntry = true;
								doPullRefreshing();
							}
						} else {
							mErrorCode.showHttpError(httpCode);
						}
					}

					@Override
					public void initAjaxCallback(
							AjaxCallback<?> ajaxCallback) {
						mCallbackManager.add(ajaxCallback, CALLBACK_101);
					}

					@Override
					public void abort() {
						// After an abort the late callback still runs, but error toasts are
						// suppressed and the group is not checked.
						showToast = false;
					}
				}).get(
				Constants.getUrl(getApplicationContext(),
						"/index.php/GetData133/getDishGroup"), params);
	}

	private void initRight() {
		mPullListView = (PullToRefreshListView) aQuery.id(R.id.rightList)
				.getView();
		// Paging is done by scrolling to the end rather than by a pull-up gesture; both routes
		// call onPullUpToRefresh.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListView = (ListView) mPullListView.getRefreshableView();

		mPullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// delete request
				mCallbackManager.abort(CALLBACK_100);
				rightCurrentPage = 1;
				detailAdatper.refreshPrices(true);
				mPullListView.setHasMoreData(true);
				// On re-entry the visible list is cleared. Otherwise this group's cached counts
				// and price are removed and the total shown is recomputed from what remains.
				if (isItemReEntry) {
					dishesDetails.clear();
				} else {
					Price.PriceCountTempArray.removeAt(currentGroupIndex);
					Price.removeAt(currentGroupIndex);
					setPrice(Price.getCount());

				}
				detailAdatper.notifyDataSetChanged();
				setRightContent(currentGroupIndex, true, isItemReEntry);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// Loading the next page is never a re-entry, so setRightContent is allowed to use
				// the cache for it.
				isItemReEntry = false;
				setRightContent(currentGroupIndex, false, isItemReEntry);
			}
		});

		dishesDetails = new LinkedList<DishesDetail>();
		detailAdatper = new DishesRightDetailAdatper(context, dishesDetails, isJustScan) {

			@Override
			public void setPriceCount(int[] count) {
				// The adapter reports count changes through this hook, and they update the bottom
				// summary.
				setPrice(count);
			}
		};
		mListView.setAdapter(detailAdatper);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(context,
						OrderDishesDetailActivity.class);
				// rightCurrentPage is one past the last loaded page because doList increments it
				// after each load; after loading pages 1 and 2 it is 3, so 2 is passed.
				intent.putExtra("currentPage", rightCurrentPage - 1);
				intent.putExtra("currentGroupIndex", currentGroupIndex);
				intent.putExtra("currentItemIndex", position);
				intent.putExtra("restaurantID", restaurantID);
				intent.putExtra("dishesGroups", dishesGroups);
				intent.putExtra("RestaurantDetail", mRestaurantDetail);
				if (isJustScan) {
					intent.putExtra("isJustScan", isJustScan);
				}
				startActivity(intent);
			}
		});

		// Shows the totals already held in Price when the screen opens.
		setPrice(Price.getCount());
	}

	private void setPrice(int[] count) {
		// count[0] is the price in yuan and count[1] the number of dishes; {35, 2} gives "已点2个菜
		// 35元". A zero price shows "已点0个菜" whatever the dish count.
		String str = "已点" + count[1] + "个菜    " + count[0] + "元";
		if (count[0] == 0) {
			str = "已点0个菜";
		}
		aQuery.id(R.id.orderedView).text(str);
	}

	/**
	 * @param position
	 * @param refresh
	 * @param isReEntry
	 *            when true, must checked null; reEntry => group item select
	 *            another one
	 */
	private void setRightContent(final int position, final boolean refresh,
			final boolean isReEntry) {
		// position must be a valid index into dishesGroups; the groups are only filled by the
		// getDishGroup callback.
		DishesGroup dishesGroup = dishesGroups.get(position);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("res_id", restaurantID);
		params.put("group_id", dishesGroup.getGroup_id());
		params.put("current_page", rightCurrentPage);
		Type type = new TypeToken<List<DishesDetail>>() {
		}.getType();
		HttpUtil<List<DishesDetail>> httpUtil = new HttpUtil<List<DishesDetail>>(
				aQuery, type);
		// The full request URL with its parameters, page included, is the cache key, so each group
		// and page is cached separately.
		final String completeUrl = httpUtil.getCompleteURL(
				Constants.getUrl(getApplicationContext(),
						"/index.php/GetData133/getDishes"), params);

		// The cache is used for pull-up (refresh false) and for re-entry; a plain pull-down on the
		// same group always goes to the network. A hit replays the page with the group's stored
		// counts and returns without a request.
		if (!refresh || isReEntry) {
			Gson gson = new Gson();
			String json = null;
			try {
				json = CacheUtil.getTemporaryJsonCache(context, completeUrl);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (json != null) {
				List<DishesDetail> lists = gson.fromJson(json, type);
				if (lists != null) {

					List<Integer> tempCounts = Price.PriceCountTempArray
							.get(position);

					doList(json, refresh, false, lists, tempCounts);

					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					setLastUpdateTime();
					isItemReEntry = false;
					return;
				} else {

					// Cached JSON that parses to null is deleted, and the code falls through to
					// the network.
					CacheUtil.remove(context, completeUrl, true);
					isItemReEntry = false;
				}
			}
		}

		httpUtil.setOnHttpListener(
				new HttpListener<List<DishesDetail>>() {
					boolean showToast = true;

					@Override
					public void callback(String url, String response,
							List<DishesDetail> t, AjaxStatus aSstatus) {

						// The group current before the request is marked checked, then the index
						// moves to the requested position, which is marked as well and passed to
						// the detail adapter.
						groupAdatper.setItemChecked(currentGroupIndex, true);
						currentGroupIndex = position;
						detailAdatper.setMainIndex(currentGroupIndex);
						groupAdatper.setItemChecked(currentGroupIndex, true);
						// An aborted request leaves the refresh indicators alone, since a newer
						// request now owns them.
						if (showToast) {
							mPullListView.onPullDownRefreshComplete();
							mPullListView.onPullUpRefreshComplete();
							setLastUpdateTime();
						}
						int httpCode = aSstatus.getCode();
						if (httpCode == 200 && response != null) {
							boolean isError = doList(response, refresh,
									showToast, t, null);
							// Only successful, error-free responses are written to the temporary
							// cache that the cache branch reads.
							if (!isError) {
								try {
									CacheUtil.setTemporaryJsonCache(context,
											completeUrl, response);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} else {
							mErrorCode.showHttpError(httpCode, showToast);
						}

					}

					@Override
					public void initAjaxCallback(
							AjaxCallback<?> ajaxCallback) {
						mCallbackManager.add(ajaxCallback, CALLBACK_100);
					}

					@Override
					public void abort() {
						showToast = false;
					}
				})
				.get(Constants.getUrl(getApplicationContext(),
						"/index.php/GetData133/getDishes"), params);
	}

	private boolean doList(String response, boolean refresh, boolean showToast,
			List<DishesDetail> t, List<Integer> tempCounts) {
		boolean isError = false;
		// An error in the body stops paging by disabling further loading.
		if (mErrorCode.show(response, false)) {
			mPullListView.setHasMoreData(false);
			isError = true;
		} else {
			if (refresh) {
				dishesDetails.clear();
				detailAdatper.notifyDataSetChanged();
			}
			dishesDetails.addAll(t);

			// The last element of each page is not a dish but carries the total dish count; it is
			// read for the label and then removed.
			String totalCount = dishesDetails.getLast().getTotal_count();
			aQuery.id(R.id.countView).text("共有" + totalCount + "个菜品");

			dishesDetails.removeLast();

			// On re-entry a fresh adapter is built and attached, so counts from another group are
			// reset and the new main index is applied.
			if (isItemReEntry) {
				detailAdatper = new DishesRightDetailAdatper(context,
						dishesDetails, isJustScan) {

					@Override
					public void setPriceCount(int[] count) {
						setPrice(count);
					}
				};
				detailAdatper.refreshPrices(true);
				detailAdatper.setMainIndex(currentGroupIndex);
				mListView.setAdapter(detailAdatper);
			}
			// Only the cache path passes stored counts; a network page starts from the adapter's
			// own state.
			if (tempCounts != null) {
				detailAdatper.setCachePrices(tempCounts);
			}
			detailAdatper.refreshPrices(false);
			detailAdatper.notifyDataSetChanged();

			rightCurrentPage++;
		}
		return isError;
	}

	private void doPullRefreshing() {
		setLastUpdateTime();
		// Triggers the list's pull-down refresh, which calls onPullDownToRefresh; the 100 is
		// passed as the delay.
		mPullListView.doPullRefreshing(true, 100);
	}

	private void setLastUpdateTime() {
		String text = DateTimeUtil.getNowDateTime();
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * Fires on the order-change broadcast and reapplies the current group's stored counts to the
	 * list and the total, doing nothing when that group has none.
	 */
	BroadcastReceiver orderChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			List<Integer> tempCounts = Price.PriceCountTempArray
					.get(currentGroupIndex);
			if (tempCounts == null) {
				return;
			}
			detailAdatper.setCachePrices(tempCounts);
			setPrice(Price.getCount());

			detailAdatper.notifyDataSetChanged();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(orderChangeReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 扫一扫的结果：桌上的二维码订台再点菜，结账的二维码去结账
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			// BarCodeActivity.scanResult handles the scanned code together with the current
			// restaurant detail.
			BarCodeActivity.scanResult(this, data, mRestaurantDetail);
		}
	}

	private boolean clearTipDialog(int type) {

		boolean isContinue = true;
		int[] priceCount = Price.getCount();
		// A dialog appears only for type 1 with at least one dish ordered; otherwise false is
		// returned and the caller continues as normal.
		if (type == 1 && priceCount[1] > 0) {
			// 退出
			final Dialog dialog = new Dialog(this, R.style.clearDialog);
			Window window = dialog.getWindow();
			LayoutParams wl = window.getAttributes();
			wl.gravity = Gravity.CENTER;
			window.setContentView(R.layout.price_clear_tip_dialog);
			window.findViewById(R.id.exitButton).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Leaving clears the advance-order flag, the chosen table and all
							// static price and count state before finishing.
							foodApp.setAdvanceOrder(false);
							foodApp.setAvailableTable(null);
							Price.clear();
							Price.PriceCountTempArray.clear();
							finish();
						}
					});
			window.findViewById(R.id.noButton).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});

			dialog.show();

		} else {
			isContinue = false;
		}
		return isContinue;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed while the exit dialog is shown; otherwise default handling
			// closes the screen.
			if (clearTipDialog(1)) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private boolean isLogin() {
		// Reads the stored login flag, treating a missing value as logged out.
		return mPreferencesUtil.getValue("key_login_true", false);
	}

}
