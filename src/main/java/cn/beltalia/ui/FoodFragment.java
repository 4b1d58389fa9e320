/*
 * Shows a paged list of food items from the getFineFood endpoint. The list can be filtered by a
 * type picked from a popup grid, and there are buttons for search and the shop screen.
 * onCreateView wires the views and starts a pull-down refresh. getFood then requests currentPage
 * with the stored typeId and order_type, applies the page and advances currentPage. The type menu
 * is built once by setTypeMenu, kept in typePopupWindow and reused by showTypeMenu; picking a type
 * saves it, clears the list and refreshes. When the network gives no usable data, both loaders
 * fall back to JSON that CacheUtil keeps per URL.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import cn.beltalia.R;
import cn.beltalia.adapter.FoodItemAdatper;
import cn.beltalia.adapter.FoodTypeAdatper;
import cn.beltalia.bean.FoodBean;
import cn.beltalia.bean.FoodType;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.CacheUtil;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.StringCheck;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.PullToRefreshBase;
import com.lee.pullrefresh.PullToRefreshListView;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

public class FoodFragment extends Fragment {
	private MeishiFragment mParentFragment;
	public AQuery aQuery;
	private ToggleButton typeMenuButton;
	private ErrorCode mErrorCode;
	/**
	 * Set when the type menu could not be loaded, so the progress dialog's dismiss listener
	 * unchecks the toggle; showTypeMenu clears it before each attempt.
	 */
	private boolean failure = false;
	private ProgressDialogUtil mProgressDialogUtil;
	private PopupWindow typePopupWindow;

	private PullToRefreshListView mPullListView = null;
	private ListView mListView = null;
	private LinkedList<FoodBean> mList;
	private FoodItemAdatper foodItemAdatper = null;
	/**
	 * Page the next getFood call requests: it starts at 1, is reset to 1 on pull-down and is
	 * incremented after each applied page, so it is always one past the last loaded page.
	 */
	private int currentPage = 1;
	private String order_type = "asc";
	/**
	 * Selected food type; the value "unlimited" means no filter and is never sent as a request
	 * parameter.
	 */
	private String typeId = null;
	private PreferencesUtil mPreferencesUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Keeps this fragment instance, with its list and paging state, when the activity is
		// recreated.
		setRetainInstance(true);
		View view = inflater.inflate(R.layout.food_fragment, container, false);
		aQuery = new AQuery(getActivity(), view);
		mPreferencesUtil = PreferencesUtil.getInstance(getActivity());
		mProgressDialogUtil = ProgressDialogUtil.getInstance(getActivity());
		// After a failed type-menu load, dismissing the dialog unchecks the toggle so its state
		// matches the absent popup.
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {
			@Override
			public void onDismiss() {
				if (failure) {
					typeMenuButton.setChecked(false);
				}
			}
		});
		mErrorCode = ErrorCode.getInstance(getActivity());

		// Index 0 makes the parent show PryShopFragment.
		aQuery.id(R.id.btn_pryShop).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mParentFragment != null) {
					mParentFragment.switchFragment(0);
				}
			}
		});
		aQuery.id(R.id.searchButton).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SearchFoodActivity.class);
				startActivity(intent);
			}
		});
		aQuery.id(R.id.et_search).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SearchFoodActivity.class);
				startActivity(intent);
			}
		});

		typeMenuButton = (ToggleButton) view.findViewById(R.id.typeMenuButton);
		// Checking the toggle opens the type menu and unchecking closes it; every path that closes
		// the menu unchecks the toggle, which routes back here.
		typeMenuButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
			                             boolean isChecked) {
				if (isChecked) {
//					Show filter
					showTypeMenu(Constants.getUrl(getActivity(), "/index.php/GetData133/getDiTypeList"));
				} else {
					dismissTypeMenu();
				}
			}
		});


		mPullListView = (PullToRefreshListView) aQuery.id(R.id.foodListView).getView();

		// Pull-up loading is off, so later pages come through onPullUpToRefresh when scroll
		// loading triggers and keep currentPage, while pull-down resets to page 1 and replaces the
		// list.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListView = mPullListView.getRefreshableView();
		mList = new LinkedList<FoodBean>();
		foodItemAdatper = new FoodItemAdatper(getActivity(), mList);
		mListView.setAdapter(foodItemAdatper);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), FoodDetailActivity.class);
				// The row's tag, not the adapter position, gives the index into mList; a row
				// without a tag does nothing.
				Object obj = view.getTag(R.string.key_tag);
				if (obj != null) {
					position = (int) obj;
					intent.putExtra("position", position);
					// The detail screen gets the loaded list plus the query state so it can keep
					// paging with the same filter and order.
					intent.putExtra("List", mList);
					intent.putExtra("typeId", typeId);
					intent.putExtra("order_type", order_type);
					// currentPage已是下一页，传入已加载的最后一页
					intent.putExtra("currentPage", currentPage - 1);
					startActivity(intent);
				}
			}
		});
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentPage = 1;
				getFood(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getFood(false);
			}
		});


		// Restores the last chosen type; with none saved, "unlimited" shows all types.
		typeId = mPreferencesUtil.getValue("key_food_type_id", "unlimited");
		// Starts a pull-down refresh, which is how the first page is loaded here and after a type
		// change.
		doPullRefreshing();
		return view;
	}

	/**
	 * refresh true replaces mList with the returned page; false appends it.
	 */
	private void getFood(final boolean refresh) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("current_page", currentPage);

		// An empty or "unlimited" type omits typeId so the request is not filtered.
		if (!TextUtils.isEmpty(typeId) && !typeId.equals("unlimited")) {
			params.put("typeId", typeId);
		}

		params.put("order_type", order_type);
		HttpUtil<LinkedList<FoodBean>> httpUtil = new HttpUtil<LinkedList<FoodBean>>(
				aQuery, new TypeToken<LinkedList<FoodBean>>() {
		}.getType());
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<FoodBean>>() {
			public void initAjaxCallback(AjaxCallback<?> cb) {

			}

			public void callback(String url, String json,
			                     LinkedList<FoodBean> foodBeanList, AjaxStatus status) {
				// Both refresh states are ended because either kind of load may have started this
				// request.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				setLastUpdateTime();
				mProgressDialogUtil.dismiss();
				int notHttpCode = status.getCode();
				// The cache is used only when the status is not 200 and no body came back; if the
				// cache also yields no list, the page is dropped without a message.
				if (notHttpCode != 200 && json == null) {
					mErrorCode.showHttpError(notHttpCode);
					json = null;
					try {
						json = CacheUtil.getJsonCache(getActivity(), url);
						Gson gson = new Gson();
						foodBeanList = gson.fromJson(json, new TypeToken<LinkedList<FoodBean>>() {
						}.getType());
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (foodBeanList == null) {
						return;
					}
				}
				// A true result from the error check leaves the list and currentPage unchanged.
				if (mErrorCode.show(json)) {
					return;
				}
				// An empty body marks the end of the data.
				if (StringCheck.isEmpty(json)) {
					mPullListView.setHasMoreData(false);
					return;
				} else {
					if (foodBeanList == null) {
						mErrorCode.show("-10");
						return;
					}
					if (refresh) {
						mList.clear();
					}
					// The last element of each page is removed from the shown list after adding;
					// its total field is read below as the overall item count.
					mList.addAll(foodBeanList);
					mList.removeLast();
					foodItemAdatper.notifyDataSetChanged();
					// Advances only after a page is applied, so a failed load retries the same
					// page.
					currentPage++;

					try {
						String total = foodBeanList.getLast().getTotal();
						int totalInt = Integer.parseInt(total);
						// Example: a total of "25" with 25 items in mList stops scroll loading,
						// and any other size allows more; a missing or non-numeric total leaves
						// the previous state.
						if (mList.size() == totalInt) {
							mPullListView.setHasMoreData(false);
						} else {
							mPullListView.setHasMoreData(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						// Only applied responses are cached, keyed by request URL, for the
						// fallback above.
						CacheUtil.setJsonCache(getActivity(), url, json);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			}

			public void abort() {

			}
		}).get(Constants.getUrl(getActivity(), "/index.php/GetData133/getFineFood"), params);
	}

	/**
	 * Reuses the popup already built for this URL; otherwise it fetches the type list and builds
	 * the popup.
	 */
	private void showTypeMenu(String url) {
		failure = false;
		PopupWindow popupWindow = null;
		if (url.equals(Constants.getUrl(getActivity(), "/index.php/GetData133/getDiTypeList"))) {
			popupWindow = typePopupWindow;
		}

		if (popupWindow == null) {
			setTypeMenu(url);
		} else {
			popupWindow.showAsDropDown(typeMenuButton, 0, 0);
		}
	}

	/**
	 * The isShowing check makes a second call harmless, such as the one that comes back through
	 * the popup's own dismiss listener via the toggle.
	 */
	private void dismissTypeMenu() {
		if (typePopupWindow != null) {
			if (typePopupWindow.isShowing()) {
				typePopupWindow.dismiss();
			}
		}
	}

	/**
	 * Loads the type list from the network, or else from the cache, and puts an "unlimited" entry
	 * first. It then builds a full-screen popup grid whose selection sets the filter and reloads
	 * the list.
	 */
	private void setTypeMenu(final String requestURL) {
		mProgressDialogUtil.show();
		HttpUtil<LinkedList<FoodType>> httpUtil = new HttpUtil<LinkedList<FoodType>>(
				aQuery, new TypeToken<LinkedList<FoodType>>() {
		}.getType());
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<FoodType>>() {

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

			}

			@Override
			public void callback(String url, String json, LinkedList<FoodType> foodTypeList, AjaxStatus status) {
				int notHttpCode = status.getCode();
				// A null list covers both HTTP errors and unparseable bodies; the error message
				// shows only for non-200 codes.
				if (foodTypeList == null) {
					if (notHttpCode != 200) {
						mErrorCode.showHttpError(notHttpCode);
					}
					json = null;
					try {
						json = CacheUtil.getJsonCache(getActivity(), url);
						Gson gson = new Gson();
						foodTypeList = gson.fromJson(json, new TypeToken<LinkedList<FoodType>>() {
						}.getType());
					} catch (IOException e) {
						e.printStackTrace();
					}
					// With no types from the network or the cache, the menu stays closed and
					// failure is set.
					if (foodTypeList == null || foodTypeList.size() == 0) {
						if (requestURL.equals(Constants.getUrl(getActivity(), "/index.php/GetData133/getDiTypeList"))) {
							typeMenuButton.setChecked(false);
						}
						mProgressDialogUtil.dismiss();
						failure = true;
						return;
					}
				} else {
					try {
						// A network result is cached so the fallback above can use it later.
						CacheUtil.setJsonCache(getActivity(), url, json);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				FoodType foodType = null;

				if (requestURL.equals(Constants.getUrl(getActivity(), "/index.php/GetData133/getDiTypeList"))) {
					// The "unlimited" id matches the value getFood treats as no filter, so this
					// entry clears the filter.
					foodType = new FoodType("unlimited", "口味不限");
				}


				foodTypeList.addFirst(foodType);

				failure = false;
				mProgressDialogUtil.dismiss();

				View menuContentView = LayoutInflater.from(getActivity()).inflate(R.layout.restaurant_type_menu, null);


				GridView menuGridView = (GridView) menuContentView.findViewById(R.id.menuGridView);
				FoodTypeAdatper foodTypeAdatper = new FoodTypeAdatper(getActivity(), foodTypeList);
				menuGridView.setAdapter(foodTypeAdatper);
				menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Object object = view.getTag(R.string.key_tag);
						if (object != null) {
							FoodType foodType = (FoodType) object;
							String typeName = foodType.getType_name();
							String typeId = foodType.getType_id();

							// A new type resets the order to ascending and empties the list before
							// the refresh reloads page 1.
							order_type = "asc";
							FoodFragment.this.typeId = typeId;
							// Persisted so the choice is restored by onCreateView next time.
							mPreferencesUtil.setValue("key_food_type_id", typeId);

							mList.clear();
							foodItemAdatper.notifyDataSetChanged();

							typeMenuButton.setText(typeName);
							// Both on and off texts are set because a ToggleButton replaces its
							// label with its on or off text when its state changes.
							typeMenuButton.setTextOff(typeName);
							typeMenuButton.setTextOn(typeName);
							doPullRefreshing();


						}
						// Any tap in the grid closes the menu by unchecking the toggle, even on a
						// cell without a tag.
						if (requestURL.equals(Constants.getUrl(getActivity(), "/index.php/GetData133/getDiTypeList"))) {
							typeMenuButton.setChecked(false);
						}
					}
				});
				// Taps on either backdrop view close the menu the same way.
				menuContentView.findViewById(R.id.typeBottomBackView).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (requestURL.equals(Constants.getUrl(getActivity(), "/index.php/GetData133/getDiTypeList"))) {
							typeMenuButton.setChecked(false);
						}
					}
				});
				menuContentView.findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (requestURL.equals(Constants.getUrl(getActivity(), "/index.php/GetData133/getDiTypeList"))) {
							typeMenuButton.setChecked(false);
						}
					}
				});


				PopupWindow popupWindow = null;

				if (requestURL.equals(Constants.getUrl(getActivity(), "/index.php/GetData133/getDiTypeList"))) {
					// Full-screen and focusable, and kept in typePopupWindow so showTypeMenu can
					// show it again without a request.
					typePopupWindow = new PopupWindow(menuContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
					popupWindow = typePopupWindow;
				}

				if (popupWindow != null) {
					popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
					popupWindow.setOutsideTouchable(true);
					popupWindow.setFocusable(true);
					ColorDrawable dw = new ColorDrawable();
					// A background drawable is set so that touches outside the popup dismiss it.
					popupWindow.setBackgroundDrawable(dw);
					popupWindow.showAsDropDown(typeMenuButton, 0, 0);
					// However the popup is dismissed, the toggle is unchecked.
					popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							if (requestURL.equals(Constants.getUrl(getActivity(), "/index.php/GetData133/getDiTypeList"))) {
								typeMenuButton.setChecked(false);
							}
						}
					});
				}
			}

			@Override
			public void abort() {

			}
		}).get(requestURL, null);
	}

	private void doPullRefreshing() {
		// The label is set before the refresh so the header shows the current time.
		setLastUpdateTime();
		mPullListView.doPullRefreshing(true, 100);
	}

	private void setLastUpdateTime() {
		mPullListView.setLastUpdatedLabel(DateTimeUtil.getNowDateTime());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Called by MeishiFragment after creating this fragment; until it is set, the shop button does
	 * nothing.
	 */
	public void setParentFragment(MeishiFragment parentFragment) {
		this.mParentFragment = parentFragment;
	}
}
