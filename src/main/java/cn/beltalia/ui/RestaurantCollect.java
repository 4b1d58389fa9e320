/*
 * Shows the signed-in user's saved restaurants in a pull-to-refresh list, loaded page by page from
 * the server and optionally narrowed by dish type and by the user's selected city. init must run
 * first: it binds the views, wires the refresh, click and long-press listeners, then calls
 * collect() to hook up the toolbar buttons. The type filter lives in preferences under
 * key_restaurant_collect_type_id; the type menu writes it, and setList reads it and copies it into
 * nowTypeID after each reply. A long press offers removal through a server call, and a tap opens
 * the restaurant home screen.
 */
package cn.beltalia.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import cn.beltalia.FoodApp;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.adapter.RestaurantListAdatper;
import cn.beltalia.adapter.RestaurantTypeAdatper;
import cn.beltalia.bean.CityBean;
import cn.beltalia.bean.RestaurantInfo;
import cn.beltalia.bean.RestaurantType;
import cn.beltalia.db.CityDBHelper;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.CacheUtil;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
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
import com.lee.pullrefresh.PullToRefreshBase;
import com.lee.pullrefresh.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RestaurantCollect {

	public AQuery aQuery;
	private PreferencesUtil mPreferencesUtil;
	private Context mContext;
	private RestaurantListAdatper mListAdatper = null;
	private LinkedList<RestaurantInfo> mList = null;
	/**
	 * Type id the current list was loaded with; "-1" means every type, so no dish_type parameter
	 * is sent.
	 */
	private String nowTypeID = "-1";
	private PullToRefreshListView mPullListView = null;

	private ProgressDialogUtil mProgressDialogUtil;
	private ListView mListView;
	/**
	 * Last page requested; pull-up adds one, a failed request steps back through backPage, and a
	 * refresh resets it to 1.
	 */
	private int mPage = 1;
	private ToggleButton typeMenuCollectButton;
	/**
	 * Set when a refresh comes from the type menu, so setList clears the list first or skips work
	 * if the type did not change; cleared after each reply.
	 */
	private boolean changeType = false;
	/**
	 * Type menu popup, built once by setTypeMenuContent after the first successful type fetch and
	 * reused afterwards.
	 */
	private PopupWindow popupWindow;
	private View collectLinView;
	/**
	 * Gathers callbacks of list requests so a type change can hand them to
	 * HttpUtil.abortLastRequest before reloading.
	 */
	private List<AjaxCallback<?>> ajaxCallback_list = new ArrayList<AjaxCallback<?>>();
	private ErrorCode mErrorCode;
	private FoodApp foodApp;
	private CityDBHelper mHelper = null;

	/**
	 * Every other method uses the fields set here, so this must run before any of them; the
	 * context is cast to FoodApp through its application.
	 */
	public void init(AQuery aq, MainActivity context, CityDBHelper h,
			ProgressDialogUtil progressDialogUtil,
			PreferencesUtil preferencesUtil, ErrorCode errorCode) {


		mContext = context;
		mPreferencesUtil = preferencesUtil;
		mProgressDialogUtil = progressDialogUtil;
		mErrorCode = errorCode;
		aQuery = aq;
		mHelper = h;
		foodApp = (FoodApp) context.getApplication();
		mPullListView = (PullToRefreshListView) aQuery.id(
				R.id.c_mainListView).getView();
		// Loading more is driven by scrolling to the end rather than by a pull gesture, and still
		// lands in onPullUpToRefresh.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		collectLinView = aQuery.id(R.id.lineViewLayout).getView();
		mListView = mPullListView.getRefreshableView();
		
		// The adapter holds this same list, so every change below is followed by
		// notifyDataSetChanged.
		mList = new LinkedList<RestaurantInfo>();
		mListAdatper = new RestaurantListAdatper(mContext, mList);
		mListView.setAdapter(mListAdatper);
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Pull-down always reloads page 1 and, with refresh true, replaces the
						// list content.
						setList(true,1);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// The page is advanced before the request; if it fails, backPage undoes
						// this.
						mPage += 1;
						setList(false, mPage);
					}
				});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int poistion, long arg3) {
				jumpResHome(view);
			}
		});

		// Inflated once and reused by each long-press popup; the button listener is set again on
		// every long press so it holds the newest position.
		final View collectCancelView = LayoutInflater.from(mContext).inflate(
				R.layout.restaurant_collect_cancel, null, false);
		// 长点后弹出的菜单
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				final PopupWindow popupWindow = new PopupWindow(
						collectCancelView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popupWindow.setAnimationStyle(R.style.PopupWindowCollectButtonAnimation);
				/** 点击其他地方消失 **/
				popupWindow.setOutsideTouchable(true);
				// 触发popupwindow内焦点事件，必须同时设置setFocusable(true)和setBackgroudDrawable
				popupWindow.setFocusable(true);
				// 点击空白地方使popupwindow消失，如果不设置，则点击空白地方popupwindow不会消失（不过也只限于popupwindow点击外没有控件的情况）
				ColorDrawable dw = new ColorDrawable();
				popupWindow.setBackgroundDrawable(dw);

				// Shifts the popup up by two thirds of the row height; for a 90 px row, -90 * 2 /
				// 3 is -60, so the popup appears at x = width - 60, y = -60 from the row.
				final int yoff = -view.getHeight() * 2 / 3;
				Button collectCancelButton = (Button) collectCancelView
						.findViewById(R.id.collectCancelButton);
				collectCancelButton
						.setOnClickListener(new OnClickListener() {

							@SuppressWarnings("unchecked")
							@Override
							public void onClick(View v) {
								mProgressDialogUtil.show();
								HashMap<String, Object> params = new HashMap<String, Object>();

								params.put(
										"userId",
										mPreferencesUtil.getValue(
												"key_user_id", ""));
								params.put(
										"password",
										mPreferencesUtil.getValue(
												"key_login_password", ""));
								// Uses the position captured at long-press time; the list must not
								// have shifted in between for the right restaurant to be removed.
								params.put("res_id",
										mList.get(position).getRes_id());
								HttpUtil<Object> httpUtil = new HttpUtil<Object>(
										aQuery,
										new TypeToken<Object>() {
										}.getType());
								httpUtil.setOnHttpListener(
										new HttpListener<Object>() {

											@Override
											public void abort() {
											}

											@Override
											public void initAjaxCallback(
													AjaxCallback<?> ajaxCallback) {

											}

											@Override
											public void callback(String url,
													String response,
													Object t, AjaxStatus status) {
												mProgressDialogUtil
														.dismiss();
												popupWindow.dismiss();
												int notHttpCode = status
														.getCode();
												// A network failure gives no response body, so only
												// the status code can be shown; any body goes to
												// mErrorCode.show, which returns false when it holds
												// no error.
												if (notHttpCode != 200
														&& response == null) {
													mErrorCode
															.showHttpError(notHttpCode);
												} else {
													if (!mErrorCode
															.show(response)) {
														// Removes the item locally instead of reloading,
														// then refreshes the count label to match.
														mList.remove(position);
														aQuery.id(
																R.id.c_totalView)
																.text("共收藏"
																		+ mList.size()
																		+ "家餐馆，长按可取消收藏");
														mListAdatper
																.notifyDataSetChanged();
													}
												}
											}

										})
										.post(
												Constants.getUrl(
														aQuery.getContext(),
														"/index.php/ModifyData133/delStore"),
												params);

							
								
							}
						});
				popupWindow.showAsDropDown(view, view.getWidth() + yoff, yoff);// 设置layout在PopupWindow中显示的位置
				return true;
			}

		});
		collect();

	}
	/**
	 * Opens the tapped restaurant using the RestaurantInfo kept in the row's tag; rows without a
	 * tag are ignored, and only entries whose is_member is null or "1" open.
	 */
	private void jumpResHome(View view) {
		Object o = view.getTag(R.string.key_restaurant_info);
		if (o != null) {
			RestaurantInfo info = (RestaurantInfo) o;
			
			String is_member = info.getIs_member();
			if (  is_member==null || is_member
					.equals("1")   ) {
				// Moving to another restaurant resets booking state and cleared prices so they do
				// not carry over; reopening the same one keeps them.
				if (!info.getRes_id().trim()
						.equals(foodApp.getLastRestaunrantId().trim())) {
					//是否预定
					foodApp.setAdvanceOrder(false);
					foodApp.setAvailableTable(null);
					Price.clear();
					Price.PriceCountTempArray.clear();
				}
				foodApp.setLastRestaunrantId(info.getRes_id());
				Intent intent = new Intent(mContext,
						RestaurantHomeActivity.class);
				intent.putExtra("RestaurantInfo", info);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 mContext.startActivity(intent);
			}
		}

	}

	/**
	 * Records the cause of the refresh, then starts a pull-down refresh that reaches setList
	 * through the listener set in init.
	 */
	public void doPullRefreshing(boolean changeType) {
		this.changeType = changeType;
		setLastUpdateTime();
		mPullListView.doPullRefreshing(true, 100);
	}

	@SuppressWarnings("unchecked")
	private void setTypeMenu() {
		mProgressDialogUtil.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		String userId = mPreferencesUtil.getValue("key_user_id", "");
		params.put("userId", userId);
		HttpUtil<LinkedList<RestaurantType>> httpUtil = new HttpUtil<LinkedList<RestaurantType>>(
				aQuery, new TypeToken<LinkedList<RestaurantType>>() {
				}.getType());
		httpUtil.setOnHttpListener(
				new HttpListener<LinkedList<RestaurantType>>() {

					@Override
					public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

					}

					@Override
					public void callback(String url, String response,
							LinkedList<RestaurantType> restaurantTypeList,
							AjaxStatus status) {
						mProgressDialogUtil.dismiss();
						int notHttpCode = status.getCode();
						if (restaurantTypeList == null) {
							if (notHttpCode != 200)
								mErrorCode.showHttpError(notHttpCode);
							else
								mErrorCode.show(response);
							typeMenuCollectButton.setChecked(false);
						} else {
							setTypeMenuContent(restaurantTypeList, false);
						}
					}

					@Override
					public void abort() {

					}

				}).post(
				Constants.getUrl(aQuery.getContext(),
						"/index.php/User133/getStoreTypeList"), params);

	}

	/**
	 * Builds the full-screen type popup; every way of closing it unchecks the toggle so the button
	 * and the popup stay in step.
	 */
	private void setTypeMenuContent(
			LinkedList<RestaurantType> restaurantTypeList, boolean repeat) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.restaurant_type_menu, null);
		GridView menuGridView = (GridView) view.findViewById(R.id.menuGridView);
		// On a fresh list a leading "全部" entry with id "-1" is added, matching the no-filter
		// default read in setList.
		if (!repeat) {
			RestaurantType r = new RestaurantType();
			r.setTypeName("全部");
			r.setDi_type_id("-1");
			restaurantTypeList.addFirst(r);
			// Drops at most one entry with an empty id or name; the break stops the loop right
			// after the removal.
			for (RestaurantType rt : restaurantTypeList) {
				if (StringCheck.isEmpty(rt.getDi_type_id())
						|| StringCheck.isEmpty(rt.getTypeName())) {
					restaurantTypeList.remove(rt);
					break;
				}
			}
		}
		RestaurantTypeAdatper typeAdatper = new RestaurantTypeAdatper(mContext,
				false, restaurantTypeList);
		typeAdatper.setCollect(true);
		menuGridView.setAdapter(typeAdatper);
		menuGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				Object o = view.getTag(R.string.key_restaurant_bean);
				if (o != null) {
					RestaurantType typeBean = (RestaurantType) o;
					String typeId = typeBean.getDi_type_id();
					mPreferencesUtil.setValue(
							"key_restaurant_collect_type_id", typeId);
					// The choice is saved first because setList reads the type from preferences;
					// pending list requests are cancelled only when the type actually changes.
					if (!nowTypeID.equals(typeId)) {
						HttpUtil.abortLastRequest(ajaxCallback_list);
						doPullRefreshing(true);
					}
					typeMenuCollectButton.setTextOff(typeBean.getTypeName());
					typeMenuCollectButton.setTextOn(typeBean.getTypeName());
					typeMenuCollectButton.setText(typeBean.getTypeName());

				}
				// Unchecking the toggle closes the menu via dismissTypeMenu, even when the tapped
				// cell had no tag.
				typeMenuCollectButton.setChecked(false);
			}
		});
		view.findViewById(R.id.typeBottomBackView).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						typeMenuCollectButton.setChecked(false);
					}
				});
		view.findViewById(R.id.bgView).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						typeMenuCollectButton.setChecked(false);
					}
				});
		popupWindow = new PopupWindow(view, // 要显示的视图
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		/** 点击其他地方消失 **/
		popupWindow.setOutsideTouchable(true);
		// 触发popupwindow内焦点事件，必须同时设置setFocusable(true)和setBackgroudDrawable
		popupWindow.setFocusable(true);
		// 点击空白地方使popupwindow消失，如果不设置，则点击空白地方popupwindow不会消失（不过也只限于popupwindow点击外没有控件的情况）
		ColorDrawable dw = new ColorDrawable();
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAsDropDown(collectLinView, 0, 0);// 设置layout在PopupWindow中显示的位置
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				typeMenuCollectButton.setChecked(false);
			}

		});
	}

	/**
	 * Opened when the toggle is checked: the first time it fetches types over the network, after
	 * that it shows the existing popup again.
	 */
	private void showTypeMenu() {
		if (popupWindow == null) {
			setTypeMenu();
		} else

		{
			popupWindow.showAsDropDown(collectLinView, 0, 0);
		}
	}

	private void dismissTypeMenu() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Loads one page of saved restaurants for the stored type and city; refresh true replaces the
	 * list and caches the raw reply under its URL.
	 */
	@SuppressWarnings("unchecked")
	private void setList(final boolean refresh, final int page) {
		final String lastTypeId = mPreferencesUtil.getValue(
				"key_restaurant_collect_type_id", "-1");
		// A type-menu refresh with an unchanged type only ends the spinner; otherwise the old
		// items are cleared at once so they don't show under the new type.
		if (changeType) {
			if (nowTypeID.equals(lastTypeId)) {
				changeType = false;
				mPullListView.onPullDownRefreshComplete();
				return;
			}
			mList.clear();
			mPullListView.setHasMoreData(true);
			mPullListView.onPullUpRefreshComplete();
			mListAdatper.notifyDataSetChanged();
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (!lastTypeId.equals("-1")) {
			params.put("dish_type", lastTypeId);
		}
		// City filter: a level "2" city sends its own id; a level "3" district sends its parent as
		// cityId plus disId, unless it is the "全部" entry; no own city or another level sends no
		// location.
		CityBean cb = mHelper.selectOwn();
		if (cb != null) {
			String level = cb.getLevel();
			if (level.equals("2")) {
				params.put("cityId", cb.getRegion_id());
			} else if (level.equals("3")) {
				params.put("cityId", cb.getParent_id());
				if (!cb.getRegion_name().contains("全部")) {
					params.put("disId", cb.getRegion_id());
				}

			}
		}

		params.put("current_page", page);
		HttpUtil<LinkedList<RestaurantInfo>> httpUtil = new HttpUtil<LinkedList<RestaurantInfo>>(
				aQuery, new TypeToken<LinkedList<RestaurantInfo>>() {
				}.getType());
		httpUtil.setOnHttpListener(
				new HttpListener<LinkedList<RestaurantInfo>>() {

					@Override
					public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
						ajaxCallback_list.add(ajaxCallback);
					}

					@Override
					public void callback(String url, String response,
							LinkedList<RestaurantInfo> restaurantList,
							AjaxStatus status) {
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						setLastUpdateTime();
						int notHttpCode = status.getCode();
						// On a network failure during a refresh the last cached reply for this URL
						// stands in for fresh data.
						if (notHttpCode != 200
								&& response == null) {
							changeType = false;
							mErrorCode.showHttpError(notHttpCode);
							backPage();
							if (refresh)

								try {
									restaurantList = (LinkedList<RestaurantInfo>) CacheUtil
											.getJsonCache(
													0,
													mContext,
													url);
								} catch (IOException e) {

									e.printStackTrace();
								}
						} else {
							mErrorCode.show(response);
						}
						// Refresh restarts paging at 1 and replaces the list, whether the data
						// came from the server or from cache.
						if (refresh) {
							mList.clear();
							mPage = 1;
							if (response != null) {
								try {
									CacheUtil.setJsonCache(mContext, url,
											response);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

						changeType = false;
						// The type used for this request becomes current and is written back, even
						// after a failure.
						nowTypeID = lastTypeId;
						mPreferencesUtil.setValue(
								"key_restaurant_collect_type_id", nowTypeID);

						int total = 0;
						if (restaurantList != null) {
							// The last element carries the overall total rather than a restaurant;
							// it is read and removed before the rest are appended.
							String temp = restaurantList.getLast().getTotal();
							total = Integer.parseInt(temp);
							restaurantList.removeLast();
							mList.addAll(restaurantList);
						}
						aQuery.id(R.id.c_totalView).text(
								"共收藏" + mList.size() + "家餐馆，长按可取消收藏");
						mListAdatper.notifyDataSetChanged();
						// More data is offered until the list size reaches the total; for a total
						// of 25 with 20 loaded, loading stays on.
						if (total == mList.size()) {
							mPullListView.setHasMoreData(false);
						} else {
							mPullListView.setHasMoreData(true);
						}
					}

					@Override
					public void abort() {
					}

				});

		String userId = mPreferencesUtil.getValue("key_user_id", "");
		params.put("userId", userId);

		httpUtil.get(
				Constants.getUrl(aQuery.getContext(),
						"/index.php/GetData133/getStoreList"), params);
	}

	/**
	 * Undoes the pull-up increment after a failed request, never going below page 1.
	 */
	private void backPage() {
		mPage--;
		if (mPage <= 0)
			mPage = 1;
	}

	private void setLastUpdateTime() {
		mPullListView.setLastUpdatedLabel(DateTimeUtil.getNowDateTime());
	}

	/**
	 * Wires the type toggle, the back button and the collection button; runs last in init because
	 * it needs aQuery's views.
	 */
	private void collect() {

		typeMenuCollectButton = (ToggleButton) aQuery.id(
				R.id.typeMenuCollectButton).getView();
		typeMenuCollectButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked)
							showTypeMenu();
						else
							dismissTypeMenu();
					}

				});
		aQuery.id(R.id.c_backButton).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				aQuery.id(R.id.collectLayout).gone();
				aQuery.id(R.id.restaurant_layout).visible();
			}
		});
		aQuery.id(R.id.collectButton).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a logged-in user sees the list; otherwise the screen to return to is saved
				// and the login screen opens.
				boolean isLogin = mPreferencesUtil.getValue("key_login_true",
						false);
				if (isLogin) {

					aQuery.id(R.id.collectLayout).visible();
					aQuery.id(R.id.restaurant_layout).gone();
					doPullRefreshing(false);
				} else {
					ToastUtil.showToast(mContext, "请先登录.");
					mPreferencesUtil
							.setValue("key_last_interface", RestaurantFragment.class.getSimpleName());
					Intent intent = new Intent(
							aQuery.getContext(),
							MineLoginActvity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					aQuery.getContext().startActivity(intent);
				}
			}
		});

	}

}
