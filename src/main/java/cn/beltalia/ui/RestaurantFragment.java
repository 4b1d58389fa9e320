/*
 * Shows a paged, pull-to-refresh restaurant list loaded from the server and lets the user narrow
 * it with four mutually exclusive toggle menus (category, area, sort, filter/tag), each opening a
 * popup anchored below typeLineView. Menu picks are written to preferences or to the cur_* fields
 * and then start a pull refresh, whose listener calls setList; setList rebuilds the request from
 * that shared state, appends pages and caches refresh responses by URL, which initCache reads back
 * so rows appear before the network answers. A network location listener keeps latitude and
 * longitude current for the nearby sort. Search results returned to onActivityResult are shown in
 * a separate search layout whose own category popup filters them locally. Receivers and location
 * updates started in onCreateView are released in onDestroyView.
 */
package cn.beltalia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.beltalia.FoodApp;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.adapter.CityResAdatper;
import cn.beltalia.adapter.ResTagAdatper;
import cn.beltalia.adapter.RestaurantListAdatper;
import cn.beltalia.adapter.RestaurantTypeAdatper;
import cn.beltalia.bean.CityBean;
import cn.beltalia.bean.ResTagBean;
import cn.beltalia.bean.RestaurantInfo;
import cn.beltalia.bean.RestaurantType;
import cn.beltalia.db.CityDBHelper;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.CacheUtil;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PersonalUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.Price;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ToastUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.PullToRefreshBase;
import com.lee.pullrefresh.PullToRefreshListView;
import com.zxing.activity.CaptureActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Most fields are assigned in onCreateView and used without null checks by the listeners,
 * receivers and callbacks registered there; the single popupWindow field holds whichever of the
 * four menu popups was opened last.
 */
public class RestaurantFragment extends Fragment {

	/**
	 * Bound to the inflated root view, so every aQuery.id lookup here finds views inside this
	 * fragment's layout.
	 */
	public AQuery aQuery;
	/** 存储从preferences中取出的数据 **/
	private PreferencesUtil mPreferencesUtil;
	/** 进度对话框 **/
	private ProgressDialogUtil mProgressDialogUtil;
	/** 菜单标签 **/
	private ToggleButton typeMenuButton, areaMenuButton, sortMenuButton,
			filterMenuButton;
	/** 当前显示的菜单弹窗 **/
	private PopupWindow popupWindow;
	/**
	 * Inner list of mPullListView; a header row is added to it, so adapter positions are shifted
	 * by one and item clicks read the row's tag rather than the position.
	 */
	private ListView mListView;
	/** 列表填充器 **/
	private RestaurantListAdatper mListAdatper = null;
	/** 列表数据容器 **/
	private LinkedList<RestaurantInfo> mList = null;
	/** 当前类别ID **/
	private String nowTypeID = "-1";
	/** ErrorCode **/
	private ErrorCode mErrorCode;
	/** 代理刷新列表 **/
	private PullToRefreshListView mPullListView = null;
	/** 列表加载页码 **/
	private int mPage = 1;
	/** 标识列表类别是否发生改变 **/
	private boolean changeType = false;
	/** 一个容器, 用于存放AjaxCallBack的容器 **/
	private List<AjaxCallback<?>> ajaxCallback_list = new ArrayList<AjaxCallback<?>>();
	/** 数据库操作对象 **/
	private CityDBHelper mHelper = null;
	/** 排序类型: 0->默认、1->附近餐厅 **/
	private String cur_sort_type = "0";
	/** 筛选类型: 0->收藏、1->会员卡 **/
	private String cur_filter_type = "";
	/** 菜单弹窗的锚点视图 **/
	private View typeLineView;
	/** 区域菜单视图 **/
	private View citySelectView;
	/** 当前餐厅标签id **/
	private String cur_res_tag = "";

	/**
	 * Both coordinates stay 0.0 until a location is known; the nearby sort treats a value of 1 or
	 * less as no fix, so the initial 0.0 blocks it.
	 */
	private double latitude = 0.0; // 纬度
	private double longitude = 0.0; // 经度

	/**
	 * Kept so getLocByNetWork can remove the previous listener before registering a new one and
	 * onDestroyView can stop updates; null when none is registered.
	 */
	private LocationListener mLocationListener;

	/**
	 * Backing lists of the district and town columns of the area menu, created once together with
	 * citySelectView; when filled, index 0 is a synthetic whole-area entry built from the parent
	 * region.
	 */
	private List<CityBean> leftCityList, rightCityList;

	/**
	 * Adapters over leftCityList and rightCityList; the click handlers pass the clicked index to
	 * setCurSelect to mark the chosen row.
	 */
	private CityResAdatper leftCityAdatper, rightCityAdatper;

	/** FoodApp **/
	private FoodApp foodApp;

	/** 控制收藏显示的工具列 **/
	private RestaurantCollect mRestaurantCollect;

	/** 城市区域改变的通知接收 **/
	private BroadcastReceiver cityChangeReceiver = new BroadcastReceiver() {
		// Fired by the "cn.beltalia.city.change.action" broadcast registered in
		// setCityChangeReceiver; shows the new city name padded with two spaces and reloads page 1
		// directly through setList, so no pull indicator is started and changeType keeps its
		// current value.
		@Override
		public void onReceive(Context context, Intent intent) {
			String cityname = intent.getStringExtra("cityname");

			aQuery.id(R.id.cityButton).text("  " + cityname + "  ");

			setList(true, 1);

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The instance survives configuration changes, but onCreateView still runs for each new
		// view, so every view-bound field below is reassigned each time.
		setRetainInstance(true);
		final View view = inflater.inflate(R.layout.restaurant_fragment,
				container, false);
		
		//------- 实例化数据库操作对象  -------------------------------
		this.mHelper = new CityDBHelper(getActivity());
		
		//------- 初始化AQuery工具 -----------------------------------
		this.aQuery = new AQuery(getActivity(), view);

		//------- 初始化Application  -------------------------------
		this.foodApp = (FoodApp) getActivity().getApplication();

		//------- 初始化首选项工具 -----------------------------------
		this.mPreferencesUtil = PreferencesUtil.getInstance(getActivity());

		//------- 初始化进度对话框 -----------------------------------
		this.mProgressDialogUtil = ProgressDialogUtil.getInstance(
				getActivity());
		this.mProgressDialogUtil
				.setOnDismissListener(new ProgressDialogUtil.DismissListener() {
					@Override
					public void onDismiss() {
					}
				});

		// Search results come back to onActivityResult under request code 1111, the same code the
		// other two search buttons use.
		aQuery.id(R.id.searchButton).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), SearchRestaurantActivity.class);
				startActivityForResult(intent, 1111);
			}
		});

		//---------扫描功能 --------------------------
		aQuery.id(R.id.scanButton).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Login is judged only by the key_login_true preference read in isLogin.
				if (!RestaurantFragment.this.isLogin()) {
					// 未登录则跳转到登录界面
					ToastUtil.showToast(RestaurantFragment.this.aQuery.getContext(),
							"请先登录再进行操作！");
					Intent intent = new Intent();
					intent.setClass(RestaurantFragment.this.aQuery.getContext(),
							MineLoginActvity.class);
					startActivity(intent);
					((Activity) aQuery.getContext()).overridePendingTransition(
							R.anim.slide_right_in, R.anim.slide_left_out);
				} else {
					Intent openCameraIntent = new Intent(getActivity(),
							CaptureActivity.class);
					// Started from the fragment with request code 0, so the scan result reaches
					// this fragment's onActivityResult.
					startActivityForResult(openCameraIntent, 0);
				}

			}
		});

		//---------初始化错误码  ----------------------------
		this.mErrorCode = ErrorCode.getInstance(getActivity());

		//---------获取各菜单初始化控件信息 ----------------------------
		typeLineView = view.findViewById(R.id.typeLineLayout);
		// The four toggles act as tabs for the menus; each listener below unchecks the other three
		// when its own button becomes checked.
		typeMenuButton = (ToggleButton) view.findViewById(R.id.typeMenuButton);
		sortMenuButton = (ToggleButton) view.findViewById(R.id.sortMenuButton);
		filterMenuButton = (ToggleButton) view
				.findViewById(R.id.filterMenuButton);
		areaMenuButton = (ToggleButton) view.findViewById(R.id.areaMenuButton);

		// The stored category name, or "类别" when none is saved, goes through
		// PersonalUtil.subString(..., 4, "") before display; text, on-text and off-text all get it
		// so the label does not change when the button toggles.
		String text = PersonalUtil.subString(
				this.mPreferencesUtil.getValue("key_restaurant_type_name", "类别"), 4,
				"");
		typeMenuButton.setText(text);
		typeMenuButton.setTextOff(text);
		typeMenuButton.setTextOn(text);

		// Same for the stored area name, defaulting to "全城"; onResume repeats this so the label
		// follows later changes to the preference.
		text = PersonalUtil.subString(this.mPreferencesUtil.getValue(
				"key_restaurant_cur_area_name", "全城"), 4, "");
		areaMenuButton.setText(text);
		areaMenuButton.setTextOff(text);
		areaMenuButton.setTextOn(text);

		//------- 类别按钮增加监听,关联popupWindow -------------
		typeMenuButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					// Unchecking the other buttons fires their listeners only if they were
					// checked, and those call dismissTypeMenu, so the previous popup is closed
					// before showTypeMenu overwrites popupWindow. Unchecking this button by any
					// path closes its popup.
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 打开popupwindow
						if (isChecked) {
							areaMenuButton.setChecked(false);
							sortMenuButton.setChecked(false);
							filterMenuButton.setChecked(false);
							// 打开window
							showTypeMenu(1);
						} else {
							// 关闭window
							dismissTypeMenu();
						}
					}
				});

		//------- 位置按钮增加监听 -----------------------------
		areaMenuButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					// Same pattern as the category button, opening the area menu (popType 2).
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 打开popupwindow
						if (isChecked) {
							typeMenuButton.setChecked(false);
							sortMenuButton.setChecked(false);
							filterMenuButton.setChecked(false);
							// 打开window
							showTypeMenu(2);
						} else {
							// 关闭window
							dismissTypeMenu();
						}
					}
				});

		//------- 排序按钮增加监听 -----------------------------
		sortMenuButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					// Same pattern, opening the sort menu (popType 3).
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 打开popupwindow
						if (isChecked) {
							typeMenuButton.setChecked(false);
							areaMenuButton.setChecked(false);
							filterMenuButton.setChecked(false);
							// 打开window
							showTypeMenu(3);
						} else {
							// 关闭window
							dismissTypeMenu();
						}
					}
				});

		//------- 筛选按钮增加监听 -----------------------------
		filterMenuButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					// Same pattern, opening the filter menu (popType 4).
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 打开popupwindow
						if (isChecked) {
							typeMenuButton.setChecked(false);
							areaMenuButton.setChecked(false);
							sortMenuButton.setChecked(false);
							// 打开window
							showTypeMenu(4);
						} else {
							// 关闭window
							dismissTypeMenu();
						}
					}
				});

		//------- 切换城市的按钮监听事件 ---------------------------
		aQuery.id(R.id.cityButton).clicked(new View.OnClickListener() {
			// CityActivity is started without a result; a city change comes back through the
			// broadcast handled by cityChangeReceiver.
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CityActivity.class);
				getActivity().startActivity(intent);
			}
		});

		//------- 初始化列表视图、适配器、填充器  ------------------------------
		mPullListView = (PullToRefreshListView) aQuery.id(R.id.mainListView)
				.getView();
		// Pulling up is disabled; instead, scrolling to the end of the list triggers
		// onPullUpToRefresh to load the next page.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListView = mPullListView.getRefreshableView();
		mList = new LinkedList<RestaurantInfo>();
		// Header row added above the restaurants; it belongs to the list, so clicks on it also
		// reach the item listener, where jumpResHome ignores it if its view has no restaurant tag.
		LinearLayout hearderViewLayout = (LinearLayout) LayoutInflater.from(
				aQuery.getContext()).inflate(R.layout.listview_top, null);
		mListView.addHeaderView(hearderViewLayout);
		
		// The adapter wraps mList itself, so every change to mList must be followed by
		// notifyDataSetChanged.
		mListAdatper = new RestaurantListAdatper(getActivity(), mList);
		mListView.setAdapter(mListAdatper);

		//------- 设置列表刷新监听事件 -----------------------------
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down always restarts at page 1 with refresh=true, which clears the
						// list when the response arrives.
						setList(true, 1);
					}
					// 上提刷新
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page number is advanced before the request; on failure backPage
						// steps it back so the same page is asked for next time. Example: with
						// mPage 2, scrolling to the end requests page 3; if that fails mPage
						// returns to 2.
						mPage++;
						setList(false, mPage);
					}
				});

		//------- 设置列表的Item点击监听事件 ------------------------
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int poistion, long id) {
				// The row view, not the position, identifies the restaurant, so the header offset
				// does not matter.
				jumpResHome(view);
			}
		});

		// Starts the first load as a plain refresh (changeType false), so setList skips its
		// category-change branch.
		doPullRefreshing(false);

		//------- 设置广播接收 -------------------------------------
		setCityChangeReceiver();

		//------- 按照条件到相应的Cache中读取缓存  -------------------
		initCache();

		/* -------下面代码关联收藏列表和搜索模块-------- */
		//---------搜索模块初始化  ---------------
		initsearch();

		//---------工具栏集合模块初始化 --------------------------
		mRestaurantCollect = new RestaurantCollect();
		// RestaurantCollect shares the database helper, dialog, preferences and error objects with
		// this fragment and drives the collect layout shown by the 收藏 filter.
		mRestaurantCollect.init(aQuery, (MainActivity) getActivity(),
				mHelper, mProgressDialogUtil, mPreferencesUtil, mErrorCode);

		//---------收藏列表搜索模块初始化  -----------------------------
		aQuery.id(R.id.c_searchCollectButton)
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same request code as the main search button, so results land in the same
						// branch of onActivityResult.
						Intent intent=new Intent(getActivity(), SearchRestaurantActivity.class);
						startActivityForResult(intent, 1111);

					}
				});
		// Registered here and unregistered in onDestroyView; a broadcast with this action switches
		// the list to the nearby sort.
		getActivity().registerReceiver(ShowAroundResReceiver,
				new IntentFilter("cn.beltalia.res.aroundres.action"));
		// Starts location updates and seeds latitude and longitude from the last known network
		// location.
		getLocByNetWork();// 通过网络获取地址
		return view;
	}

	/**
	 * Opens the restaurant whose RestaurantInfo is stored in the clicked row's tag under
	 * R.string.key_restaurant_info; rows without that tag do nothing.
	 */
	private void jumpResHome(View view) {
		Object o = view.getTag(R.string.key_restaurant_info);
		if (o != null) {
			RestaurantInfo info = (RestaurantInfo) o;
			String is_member = info.getIs_member();
			// When a restaurant other than the last opened one is chosen, the per-restaurant order
			// state in FoodApp and Price is reset; the comparison uses the old id because the new
			// one is stored only afterwards. Reopening the same restaurant keeps that state.
			if(!info.getRes_id().trim().equals(foodApp.getLastRestaunrantId().trim())){
				foodApp.setAdvanceOrder(false);
				foodApp.setAvailableTable(null);
				Price.clear();
				Price.PriceCountTempArray.clear();
			}
			// A non-null is_member other than "1" opens the non-member home; null or "1" opens the
			// member home. Both are started from the activity with request code 10, so the result
			// goes to the activity, not to this fragment.
			if( is_member!=null  && !is_member.equals("1") ){
				foodApp.setLastRestaunrantId(info.getRes_id());
				Intent intent = new Intent(getActivity(),
						NonMemberResHomeActivity.class);
				intent.putExtra("RestaurantInfo", info);
				getActivity().startActivityForResult(intent, 10);
			}else{
				foodApp.setLastRestaunrantId(info.getRes_id());
				Intent intent = new Intent(getActivity(),
						RestaurantHomeActivity.class);
				intent.putExtra("RestaurantInfo", info);
				getActivity().startActivityForResult(intent, 10);
			}
		}
	}

	/**
	 * 读取缓存数据
	 */
	private void initCache() {
		/**
		 * 1) 获取恢复的现场存储 2) 获取缓存的存储文件名 3) 使用Cache模块获得Cache内容
		 */
		HttpUtil<Object> httpUtil = new HttpUtil<Object>(getActivity());
		// Rebuilds the page-1 parameters setList sends, from the same preferences and fields, so
		// the completed URL can match the one a refresh response was cached under; any difference
		// in a parameter means no cached data is found.
		String lastTypeId = mPreferencesUtil.getValue(
				"key_restaurant_type_id", "-1");
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		// A stored type id of "-1" means all categories, so dish_type is left out.
		if (!lastTypeId.equals("-1"))
			params.put("dish_type", lastTypeId);
		params.put("current_page", 1);

		// 设置当前城市的请求参数
		params.put("cityId",
				this.mPreferencesUtil.getValue("key_global_city_id", ""));
		params.put("disId", this.mPreferencesUtil.getValue(
				"key_restaurant_area_dis", ""));
		String townId = this.mPreferencesUtil.getValue(
				"key_restaurant_area_town", "");
		// Only "-1" drops townId; an empty town id is still sent.
		if (!"-1".equals(townId)) {
			params.put("townId", townId);
		}
		// 根据条件组合排序参数
		if ("1".equals(cur_sort_type)) {
			// Coordinates are part of the URL only for the nearby sort, so cached nearby results
			// match only the exact coordinates they were fetched with.
			params.put("lat", this.latitude);
			params.put("lng", this.longitude);
		}
		params.put("sort", cur_sort_type);

		String uidString = this.mPreferencesUtil.getValue("key_user_id", "");
		// 根据条件组合筛选条件参数
		if ("0".equals(cur_filter_type) && TextUtils.isEmpty(uidString)) {
			// 之前选中的是查看收藏，现在没有用户的情况下，清除之前的选中条件
			ToastUtil.showToast(getActivity(),
					"请先登录再查看收藏商家！");
			// Returning here leaves mList as the caller left it, which is empty when called right
			// after mList.clear() in setList or searchResults.
			return;
		}
		params.put("fliter", cur_filter_type);
		params.put("uid", uidString);
		params.put("tagId", cur_res_tag);

		// 取出数据
		String url = Constants.getUrl(getActivity(), "/index.php/GetData133/getRes");
		// The completed URL, parameters included, is the cache key.
		url = httpUtil.getCompleteURL(url, params);

		try {
			// Gson returns null for a null string, so a missing entry that comes back as null is
			// skipped by the check below; an IOException is only logged.
			String repString = CacheUtil.getJsonCache(getActivity(), url);
			Gson gson = new Gson();
			LinkedList<RestaurantInfo> restaurantList = gson.fromJson(repString,
					new TypeToken<LinkedList<RestaurantInfo>>() {
					}.getType());

			// The server list ends with an extra item carrying the total count; it supplies the
			// heading and is removed before the rest are added. Example: 11 cached items show 10
			// restaurants, with the count in "共有N家餐馆" taken from the 11th.
			if (restaurantList != null) { // 对缓存数据的处理
				aQuery.id(R.id.totalView).visibility(View.VISIBLE);
				aQuery.id(R.id.totalView).text(
						"共有"
								+ restaurantList.getLast().getTotal()
								+ "家餐馆");
				restaurantList.removeLast();
				// Entries are appended rather than replacing mList; callers clear mList first when
				// they want only the cached page.
				this.mList.addAll(restaurantList);
				this.mListAdatper.notifyDataSetChanged();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置下拉刷新列表
	 * 
	 * @param changeType
	 */
	private void doPullRefreshing(boolean changeType) {
		// changeType must be stored before the refresh starts, because the setList call made by
		// the pull listener reads it.
		this.changeType = changeType;
		setLastUpdateTime();
		// Starts the list's pull-down refresh after 100 ms; its listener then calls setList(true,
		// 1). Menu handlers call mPullListView.doPullRefreshing directly instead, so only the
		// category menu sets changeType to true.
		mPullListView.doPullRefreshing(true, 100);
	}

	/**
	 * Undoes what onCreateView set up: both receivers it registered, pending aQuery requests and
	 * location updates. Because onCreateView registers the receivers again for every new view,
	 * this pairing keeps each one registered once.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(ShowAroundResReceiver);
		getActivity().unregisterReceiver(cityChangeReceiver);
		aQuery.ajaxCancel();
		if (mLocationListener != null) {
			((LocationManager) getActivity().getSystemService(
					Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
			mLocationListener = null;
		}
	}

	/**
	 * 注册广播接收
	 */
	private void setCityChangeReceiver() {
		// The receiver is registered on the activity, so it keeps receiving until onDestroyView
		// unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.beltalia.city.change.action");
		getActivity().registerReceiver(cityChangeReceiver, filter);

		String cityname = this.mPreferencesUtil.getValue("key_global_city_name",
				"佛山");
		// A stored name holding "=" is shown only up to the first "=": "A=B" becomes "A". Without
		// a stored name "佛山" is shown.
		if (cityname.contains("=")) {
			cityname = cityname.split("=")[0];
		}

		aQuery.id(R.id.cityButton).text("  " + cityname + "  ");
	}

	// ----------------------------------------------------------------------------
	// 点击类别按钮的时候初始化该菜单的内容
	// ----------------------------------------------------------------------------
	/**
	 * 设置类别目录
	 */
	private void setTypeMenu() {
		// Each opening of the category menu fetches the list again; the dialog stays up until the
		// callback runs.
		mProgressDialogUtil.setMessage("提示", "正在加载类别菜单...");
		mProgressDialogUtil.show();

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
						// Falls back to the cache only when the status is not 200 and nothing was
						// parsed; the cast shows this getJsonCache overload yields the stored
						// object itself rather than text.
						if (notHttpCode != 200 && restaurantTypeList == null) {

							mErrorCode.showHttpError(notHttpCode);
							try {
								restaurantTypeList = (LinkedList<RestaurantType>) CacheUtil
										.getJsonCache(1,
												RestaurantFragment.this.getActivity(),
												url);
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (restaurantTypeList == null
									|| restaurantTypeList.size() <= 0) {
								// Unchecking the button closes any open popup through its
								// listener, and no menu is built.
								typeMenuButton.setChecked(false);
								return;
							}
						} else {
							// Status 200 with nothing parsed also leaves the menu closed, and the
							// response is not cached.
							if (restaurantTypeList == null) {
								typeMenuButton.setChecked(false);
								return;
							}
							try {
								// Only a response that parsed into a list is cached, under the
								// callback's URL, for the fallback above.
								CacheUtil.setJsonCache(getActivity(), url,
										response);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						// repeat is false, so the "全部" entry is added before display.
						setTypeMenuContent(restaurantTypeList, false);
					}

					@Override
					public void abort() {
					}
				}).get(
				Constants.getUrl(getActivity(), "/index.php/GetData133/get_dishes_type"),
				null);
	}

	/**
	 * 设置菜单目录内容
	 * 
	 * @param restaurantTypeList
	 */
	private void setTypeMenuContent(LinkedList<RestaurantType> restaurantTypeList,
			boolean repeat) {
		// A new view and popup are built on every call; only the latest popup is kept in
		// popupWindow for dismissTypeMenu.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.restaurant_type_menu, null);
		GridView menuGridView = (GridView) view.findViewById(R.id.menuGridView);

		// The "全部" entry has id "-1", the value setList treats as no category filter. The whole
		// list, including it, is appended to restaurantTypeList_search, which the search category
		// menu uses; setSearchTypeContent only fetches when that list is empty.
		if (!repeat) {
			RestaurantType r = new RestaurantType();
			r.setTypeName("全部");
			r.setId("-1");
			restaurantTypeList.addFirst(r);
			restaurantTypeList_search.addAll(restaurantTypeList);
		}
		// 填充控件,并设置监听
		RestaurantTypeAdatper typeAdatper = new RestaurantTypeAdatper(
				getActivity(), false, restaurantTypeList);
		menuGridView.setAdapter(typeAdatper);
		menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked cell carries its RestaurantType in its tag under
				// R.string.key_restaurant_bean.
				Object o = view.getTag(R.string.key_restaurant_bean);
				if (o != null) {
					RestaurantType typeBean = (RestaurantType) o;
					String typeId = typeBean.getId();
					String typeName = typeBean.getTypeName();
					// The choice is stored in preferences; setList reads key_restaurant_type_id
					// from there, not from this listener.
					mPreferencesUtil.setValue("key_restaurant_type_id",
							typeId);
					mPreferencesUtil.setValue("key_restaurant_type_name",
							typeName);
					typeName = PersonalUtil.subString(typeName, 4, "");
					// Only the on and off texts are set; unchecking the button at the end makes
					// the ToggleButton show the new off text.
					typeMenuButton.setTextOff(typeName);
					typeMenuButton.setTextOn(typeName);
					// Picking the category already shown does not reload. Otherwise pending list
					// and tag requests are aborted so a late page of the old category cannot be
					// appended, and a refresh starts with changeType true.
					if (!nowTypeID.equals(typeId)) {
						HttpUtil.abortLastRequest(ajaxCallback_list);
						doPullRefreshing(true);
					}
				}
				typeMenuButton.setChecked(false);
			}
		});
		// Tapping the area below or behind the grid unchecks the button, which dismisses the
		// popup.
		view.findViewById(R.id.typeBottomBackView).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						typeMenuButton.setChecked(false);
					}
				});
		view.findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typeMenuButton.setChecked(false);
			}
		});

		// 设置好相关的属性
		this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		 popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable();
		this.popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAsDropDown(typeLineView, 0, 0);
		// Keeps the toggle in step when the popup closes on its own; unchecking an already
		// unchecked button fires no listener, so this does not loop.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				typeMenuButton.setChecked(false);
			}
		});
	}

	/**
	 * 设置区域的目录内容
	 */
	private void setAreaMenuContent() {
		// cbs is the city row returned by selectOwn; without it the menu is not built and only a
		// toast is shown.
		CityDBHelper cityDBHelper = new CityDBHelper(getActivity());

		CityBean cbs = cityDBHelper.selectOwn();
		if (cbs == null) {
			ToastUtil.showToast(getActivity(), "请先在首页选择您所在的市区！");
			return;
		}
		// The view, both lists, adapters and click listeners are created once and reused on later
		// openings; only the list contents are refreshed below.
		if(RestaurantFragment.this.citySelectView == null){
			citySelectView = LayoutInflater.from(getActivity()).inflate(
					R.layout.restaurant_area_menu, null);

			ListView leftCityListView = (ListView) citySelectView.findViewById(R.id.distrintMenuList);

			ListView rightCityListView = (ListView) citySelectView.findViewById(R.id.townMenuList);

			this.rightCityList = new ArrayList<CityBean>();
			this.rightCityAdatper = new CityResAdatper(getActivity(), rightCityList);
			rightCityListView.setAdapter(rightCityAdatper);

			rightCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int i, long l) {

					// Index 0 of the town column is the synthetic "全区" entry carrying the
					// district's own id, so it selects the whole district with no town; other rows
					// select a town and take the district from their parent id.
					CityBean rightCityBean = rightCityList.get(i);
					rightCityAdatper.setCurSelect(i);
					rightCityAdatper.notifyDataSetChanged();
					if (i == 0) {
						RestaurantFragment.this.mPreferencesUtil.setValue(
								"key_restaurant_area_dis",
								rightCityBean.getRegion_id());
						RestaurantFragment.this.mPreferencesUtil.setValue(
								"key_restaurant_area_town", "");
					} else {
						RestaurantFragment.this.mPreferencesUtil.setValue(
								"key_restaurant_area_dis",
								rightCityBean.getParent_id());
						RestaurantFragment.this.mPreferencesUtil.setValue(
								"key_restaurant_area_town",
								rightCityBean.getRegion_id());
					}
					RestaurantFragment.this.mPreferencesUtil.setValue(
							"key_restaurant_cur_area_name",
							rightCityBean.getRegion_name());
					areaMenuButton.setTextOff(rightCityBean.getRegion_name());
					areaMenuButton.setTextOn(rightCityBean.getRegion_name());
					areaMenuButton.setChecked(false);
					// setList reads the area ids back from preferences during this refresh.
					mPullListView.doPullRefreshing(true, 100);
				}
			});

			this.leftCityList = new ArrayList<CityBean>();
			this.leftCityAdatper = new CityResAdatper(getActivity(), leftCityList);
			leftCityListView.setAdapter(leftCityAdatper);
			leftCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
										int i, long l) {

					// Index 0 of the district column is the synthetic entry for the whole city or
					// district; other rows either pick a town directly or open the town column.
					CityBean leftCityBean = leftCityList.get(i);
					leftCityAdatper.setCurSelect(i);
					leftCityAdatper.notifyDataSetChanged();
					if (i == 0) {
						// Level "2" marks the synthetic entry for a whole city, so both area ids
						// are cleared; otherwise the region becomes the district and the town is
						// cleared.
						if ("2".equals(leftCityBean.getLevel())) {
							// 表示包括所有区域
							mPreferencesUtil.setValue(
									"key_restaurant_area_dis", "");
							mPreferencesUtil.setValue(
									"key_restaurant_area_town", "");
						} else {
							RestaurantFragment.this.mPreferencesUtil.setValue(
									"key_restaurant_area_dis",
									leftCityBean.getRegion_id());
							RestaurantFragment.this.mPreferencesUtil.setValue(
									"key_restaurant_area_town", "");
						}
						RestaurantFragment.this.mPreferencesUtil.setValue(
								"key_restaurant_cur_area_name",
								leftCityBean.getRegion_name());

					} else {
						// A level "4" row is already a town: it is stored as the town with its
						// parent as district, and the list reloads at once.
						if ("4".equals(leftCityBean.getLevel())) {
							// 这种情况是点击直接点击区域，类型level = 4，下面不需要增加第一个全区选项
							RestaurantFragment.this.mPreferencesUtil.setValue(
									"key_restaurant_area_dis",
									leftCityBean.getParent_id());
							RestaurantFragment.this.mPreferencesUtil.setValue(
									"key_restaurant_area_town",
									leftCityBean.getRegion_id());
							RestaurantFragment.this.mPreferencesUtil.setValue(
									"key_restaurant_cur_area_name",
									leftCityBean.getRegion_name());

							areaMenuButton
									.setTextOff(leftCityBean.getRegion_name());
							areaMenuButton
									.setTextOn(leftCityBean.getRegion_name());
							areaMenuButton.setChecked(false);
							mPullListView.doPullRefreshing(true, 100);
							return;
						}
						// Otherwise the clicked district's towns are loaded from the database into
						// the right column and the menu stays open for a second pick; nothing is
						// stored until then.
						List<CityBean> temp = cityDBHelper.select(
								"parent_id", leftCityBean.getRegion_id());
						RestaurantFragment.this.rightCityList.clear();
						RestaurantFragment.this.rightCityList.addAll(temp);
						// With no towns in the database, getCityData fetches them from the server
						// and puts this synthetic "全区" entry at index 0 once they arrive.
						if (temp.size() == 0) {

							CityBean cb = new CityBean(leftCityBean
									.getRegion_id(), "全区", leftCityBean
									.getLevel(), leftCityBean.getParent_id());

							// 从服务器获取数据
							RestaurantFragment.this.getCityData(cb, false);
						} else {
							// 右侧赛值全区
							CityBean defaultCB = null;
							defaultCB = new CityBean(leftCityBean.getRegion_id(),
									"全区", leftCityBean.getLevel(), leftCityBean
											.getParent_id());
							// The synthetic "全区" entry goes first so that index 0 in the town
							// click handler means the whole district.
							RestaurantFragment.this.rightCityList.add(0, defaultCB);
							RestaurantFragment.this.rightCityAdatper.setCurSelect(0);
							RestaurantFragment.this.rightCityAdatper.notifyDataSetChanged();
							String townId = RestaurantFragment.this.mPreferencesUtil
									.getValue("key_restaurant_area_town", "");
							// After selecting index 0, the stored town id is passed to
							// notifyDataSetChangedWithSelect so a previously chosen town can be
							// marked.
							RestaurantFragment.this.rightCityAdatper
									.notifyDataSetChangedWithSelect(townId);
						}
						return;
					}

					// Reached only for index 0 of the district column.
					areaMenuButton.setTextOff(leftCityBean.getRegion_name());
					areaMenuButton.setTextOn(leftCityBean.getRegion_name());
					areaMenuButton.setChecked(false);
					mPullListView.doPullRefreshing(true, 100);
				}
			});
			citySelectView.findViewById(R.id.typeBottomBackView).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							areaMenuButton.setChecked(false);
						}
					});
			citySelectView.findViewById(R.id.bgView).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							areaMenuButton.setChecked(false);
						}
					});
		}
		// Every opening reloads the district column from the database children of the user's city.
		List<CityBean> temp = cityDBHelper.select("parent_id",
				cbs.getRegion_id());
		this.leftCityList.clear();
		this.leftCityList.addAll(temp);

		String cName = null;

		// A level "3" city row is labelled "全区", any other "全市".
		if ("3".equals(cbs.getLevel())) {
			cName = "全区";
		} else {
			cName = "全市";
		}

		// With no children stored, getCityData fetches the next level and fills the left column
		// later; until then the column holds the emptied list.
		if (temp.size() == 0) {
			CityBean cb = new CityBean(cbs.getRegion_id(), cName,
					cbs.getLevel(), cbs.getParent_id());
			this.getCityData(cb, true);
		} else {
			this.leftCityList.add(0, new CityBean(cbs.getRegion_id(), cName,
					cbs.getLevel(), cbs.getParent_id()));
			this.leftCityAdatper.setCurSelect(0);
			this.leftCityAdatper.notifyDataSetChanged();
			// For a level-3 city the left column holds towns, so the stored town id picks the
			// selected row; otherwise the stored district id does.
			String s = "3".equals(cbs.getLevel()) ? "key_restaurant_area_town" : "key_restaurant_area_dis";
			String curDisID = this.mPreferencesUtil.getValue(s, "");
			this.leftCityAdatper.notifyDataSetChangedWithSelect(curDisID);
		}
		// The town column is emptied on each opening until a district is picked.
		this.rightCityList.clear();
		this.rightCityAdatper.notifyDataSetChanged();

		// 设置好相关的属性
		this.popupWindow = new PopupWindow(citySelectView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		 popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable();
		this.popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAsDropDown(typeLineView, 0, 0);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				areaMenuButton.setChecked(false);
			}
		});
	}

	/**
	 * Builds the sort popup; both options write key_restaurant_sort_type and cur_sort_type, but
	 * setList uses only cur_sort_type.
	 */
	private void setSortMenuContent() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.restaurant_sort_menu, null);

		view.findViewById(R.id.res_sort_type_default).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mPreferencesUtil.setValue(
								"key_restaurant_sort_type", "0");
						sortMenuButton.setText("排序");
						sortMenuButton.setTextOff("排序");
						sortMenuButton.setTextOn("排序");
						// The default sort refreshes at once and closes the menu.
						cur_sort_type = "0";
						mPullListView.doPullRefreshing(true, 100);
						sortMenuButton.setChecked(false);
					}
				});
		view.findViewById(R.id.res_sort_type_around).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mPreferencesUtil.setValue(
								"key_restaurant_sort_type", "1");
						sortMenuButton.setText("附近餐馆");
						sortMenuButton.setTextOff("附近餐馆");
						sortMenuButton.setTextOn("附近餐馆");
						// cur_sort_type is set before the location check, so the choice stays even
						// when no fix is available, and later refreshes send sort "1" with the
						// current coordinates.
						cur_sort_type = "1";
						// Both coordinates must exceed 1 before a refresh starts; with the initial
						// 0.0 values a toast is shown and the menu stays open. Example: 23.0 and
						// 113.2 pass.
						if( latitude > 1 && longitude > 1 ){
							mPullListView.doPullRefreshing(true, 100);
							sortMenuButton.setChecked(false);
						}else{
							ToastUtil.showToast(getActivity(),
									"获取用户定位失败,请先检测是否打开gps功能！");
						}
					}
				});
		view.findViewById(R.id.typeBottomBackView).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sortMenuButton.setChecked(false);
					}
				});
		view.findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortMenuButton.setChecked(false);
			}
		});

		// 设置好相关的属性
		this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		 popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable();

		this.popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAsDropDown(typeLineView, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				sortMenuButton.setChecked(false);
			}
		});
	}

	/**
	 * Builds the filter popup; the hot tag list in it is fetched from the server every time the
	 * menu opens.
	 */
	private void setFilterMenuContent() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.restaurant_filter_menu, null);
		ListView resTagListView = (ListView) view.findViewById(R.id.resTagList);
		TextView testHostView = (TextView) view.findViewById(R.id.text_hot_tag);
		// 从服务器获取餐厅标签
		getResTag(resTagListView, testHostView);

		// 添加针对监听事件的响应
		view.findViewById(R.id.linear_res_filter_store).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 收藏 sets the filter to "0"; the check below uses key_login_true, while
						// setList checks key_user_id.
						RestaurantFragment.this.mPreferencesUtil.setValue(
								"key_restaurant_filter_type", "0");
						filterMenuButton.setText("收藏");
						filterMenuButton.setTextOff("收藏");
						filterMenuButton.setTextOn("收藏");
						filterMenuButton.setChecked(false);

						RestaurantFragment.this.cur_filter_type = "0";

						boolean isLogin = mPreferencesUtil.getValue(
								"key_login_true", false);
						// Not logged in: key_last_interface records this fragment's class name and
						// the login screen opens in a new task; no list is reloaded.
						if (!isLogin) {

							ToastUtil.showToast(getActivity(),  "请先登录!");
							mPreferencesUtil.setValue(
									"key_last_interface",
									RestaurantFragment.class
											.getSimpleName());
							Intent intent = new Intent(
									RestaurantFragment.this.aQuery.getContext(),
									MineLoginActvity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							RestaurantFragment.this.aQuery.getContext().startActivity(intent);
							return;
						} else {
							// 显示该筛选按钮
							aQuery.id(R.id.collectLayout).visible();
							// 隐藏预定列表查询
							aQuery.id(R.id.restaurant_layout).gone();
						}
						// When logged in, the collect layout replaces the restaurant layout and
						// its list is loaded by RestaurantCollect rather than by setList.
						mRestaurantCollect.doPullRefreshing(false);
					}
				});
		view.findViewById(R.id.linear_res_filter_vipcard).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RestaurantFragment.this.mPreferencesUtil.setValue(
								"key_restaurant_filter_type", "1");
						filterMenuButton.setText("卡");
						filterMenuButton.setTextOff("卡");
						filterMenuButton.setTextOn("卡");
						filterMenuButton.setChecked(false);

						// The card filter "1" reloads the main list and keeps any chosen tag in
						// cur_res_tag.
						RestaurantFragment.this.cur_filter_type = "1";

						mPullListView.doPullRefreshing(true, 100);
					}
				});
		view.findViewById(R.id.linear_res_filter_all).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						filterMenuButton.setText("筛选");
						filterMenuButton.setTextOff("筛选");
						filterMenuButton.setTextOn("筛选");
						filterMenuButton.setChecked(false);

						// 筛选 clears both the filter and the tag, returning to the unfiltered list.
						RestaurantFragment.this.cur_filter_type = "";
						RestaurantFragment.this.cur_res_tag = "";

						mPullListView.doPullRefreshing(true, 100);
					}
				});
		view.findViewById(R.id.typeBottomBackView).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						filterMenuButton.setChecked(false);
					}
				});
		view.findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterMenuButton.setChecked(false);
			}
		});

		// 设置好相关的属性
		this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		 popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable();
		this.popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAsDropDown(typeLineView, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				filterMenuButton.setChecked(false);
			}
		});
	}

	/**
	 * Fetches the hot tags for the stored city and fills the given list; the hint text becomes
	 * visible only when at least one tag arrives.
	 */
	private void getResTag(final ListView listView, final TextView txt_hot_tag) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cityId",
				this.mPreferencesUtil.getValue("key_global_city_id", ""));

		HttpUtil<LinkedList<ResTagBean>> httpUtil = new HttpUtil<LinkedList<ResTagBean>>(
				aQuery, new TypeToken<LinkedList<ResTagBean>>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<ResTagBean>>() {
			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
				// Registered so a category change can abort this request too.
				ajaxCallback_list.add(ajaxCallback);
			}

			@Override
			public void callback(String url, String response, LinkedList<ResTagBean> restagList,
					AjaxStatus status) {
				// No response or no tags: the list stays empty and the hint stays hidden.
				if (response == null || restagList == null
						|| restagList.size() == 0) {
					return;
				}
				txt_hot_tag.setVisibility(View.VISIBLE);

				// The tags are copied into a new list that backs the adapter.
				List<ResTagBean> lResTagBeans = new ArrayList<ResTagBean>();
				lResTagBeans.addAll(restagList);
				ResTagAdatper resTagAdatper = new ResTagAdatper(getActivity(), lResTagBeans);
				listView.setAdapter(resTagAdatper);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						Object o = view.getTag(R.string.key_tag);
						ResTagBean resTagBean = (ResTagBean) o;

						// The tag id becomes the tagId parameter of later loads, on top of any
						// filter type.
						cur_res_tag = resTagBean.getId();

						// The menu closes before the labels change; setText then overrides the
						// text the toggle showed when unchecked.
						filterMenuButton.setChecked(false);
						mPullListView.doPullRefreshing(true, 100);
						String text = PersonalUtil.subString(
								resTagBean.getKeyword(), 4, "");
						filterMenuButton.setText(text);
						filterMenuButton.setTextOff(text);
						filterMenuButton.setTextOn(text);

					}
				});
			}

			@Override
			public void abort() {
			}
		}).get(Constants.getUrl(getActivity(), "/index.php/Member/getMemberTags"), params);
	}

	/**
	 * 显示菜单目录
	 */
	private void showTypeMenu(int popType) {
		// popType maps the four buttons: 1 category, 2 area, 3 sort, 4 filter; other values do
		// nothing.
		switch (popType) {
		case 1:
			setTypeMenu();
			typeMenuButton.setTag("");
			break;
		case 2:
			setAreaMenuContent();
			areaMenuButton.setTag("");
			break;
		case 3:
			setSortMenuContent();
			sortMenuButton.setTag("");
			break;
		case 4:
			setFilterMenuContent();
			filterMenuButton.setTag("");
			break;
		default:
			break;
		}
	}

	/**
	 * 取消菜单目录显示
	 */
	private void dismissTypeMenu() {
		// Only the most recently created popup is tracked, which is why opening a menu first
		// unchecks the other buttons.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 填充List
	 * 
	 * @param refresh
	 * @param page
	 */
	private void setList(boolean refresh, int page) {
		// 根据类型获取标题，并设置。如果与当前标题一致，则置为false，防止重复加载数据
		String lastTypeId = mPreferencesUtil.getValue(
				"key_restaurant_type_id", "-1");

		// When a category change picked the category already shown (stored id equal to nowTypeID),
		// only the pull indicator is ended. Otherwise the old rows are dropped and the new
		// category's cached page is shown while the request runs, with more data assumed.
		if (changeType) {
			if (nowTypeID.equals(lastTypeId)) {
				changeType = false;
				mPullListView.onPullDownRefreshComplete();
				return;
			}
			// initCache reads the preferences already updated by the category menu, so it shows
			// that category's cached first page.
			mList.clear();
			initCache();
			mPullListView.setHasMoreData(true);
			mPullListView.onPullUpRefreshComplete();
			mListAdatper.notifyDataSetChanged();
		}
		// Parameters are rebuilt on every call from preferences and the cur_* fields, so any menu
		// change is picked up by the next load.
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (!lastTypeId.equals("-1"))
			params.put("dish_type", lastTypeId);
		params.put("cityId",
				this.mPreferencesUtil.getValue("key_global_city_id", ""));

		// 设置当前区域和街道的请求参数
		String disId = this.mPreferencesUtil.getValue("key_restaurant_area_dis", "");
		params.put("disId", disId);

		String townId = this.mPreferencesUtil.getValue("key_restaurant_area_town",
				"");
		// As in initCache, only "-1" omits townId.
		if (!"-1".equals(townId)) {
			params.put("townId", townId);
		}
		// 根据条件组合排序参数
		if ("1".equals(cur_sort_type)) {
			// Coordinates are sent only for the nearby sort; they are whatever the location
			// listener last stored.
			params.put("lat", this.latitude);
			params.put("lng", this.longitude);
		}
		params.put("sort", cur_sort_type);
		params.put("current_page", page);

		String uidString = this.mPreferencesUtil.getValue("key_user_id", "");
		// 根据条件组合筛选条件参数
		if ("0".equals(cur_filter_type) && TextUtils.isEmpty(uidString)) {
			// 之前选中的是查看收藏，现在没有用户的情况下，清除之前的选中条件
			ToastUtil.showToast(getActivity(),
					"请先登录再查看收藏商家！");
			// With the collect filter and no user id, both pull indicators are ended so the list
			// does not stay in a loading state, and nothing is requested.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			return;
		}

		params.put("fliter", cur_filter_type);
		params.put("uid", uidString);
		params.put("tagId", cur_res_tag);

		HttpUtil<LinkedList<RestaurantInfo>> httpUtil = new HttpUtil<LinkedList<RestaurantInfo>>(
				aQuery, new TypeToken<LinkedList<RestaurantInfo>>() {
				}.getType());

		httpUtil.setOnHttpListener(new HttpListener<LinkedList<RestaurantInfo>>() {
			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
				// Kept so a category change can abort this request before its rows reach mList.
				ajaxCallback_list.add(ajaxCallback);
			}

			@Override
			public void callback(String url, String response,
					LinkedList<RestaurantInfo> restaurantList, AjaxStatus status) {
				// Both indicators are ended whatever the outcome, since either a pull-down or a
				// pull-up may have started this load.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				setLastUpdateTime();

				int notHttpCode = status.getCode();
				// A failure means a status other than 200 and no response text. changeType is
				// reset, the page advance is undone, and for a refresh the list cached for this
				// URL is used instead; a failed page load appends nothing.
				if (notHttpCode != 200 && response == null) {
					changeType = false;
					mErrorCode.showHttpError(notHttpCode);
					backPage();
					if (refresh) {
						try {
							restaurantList = (LinkedList<RestaurantInfo>) CacheUtil
									.getJsonCache(0,
											RestaurantFragment.this.getActivity(),
											url);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					// With a response, it is passed to mErrorCode.show; its return value is not
					// checked and the parsed list is still used below.
					mErrorCode.show(response);
				}
				// A refresh empties mList here, so rows shown from initCache are replaced by this
				// page or by the cached fallback.
				if (refresh) { // 对刷新页面的清空和配置
					mList.clear();
					mPage = 1;
					// Only a response that parsed to a non-empty list is cached; the fallback case
					// has no response and stores nothing.
					if (response != null && restaurantList != null && restaurantList.size() > 0){
						try {
							CacheUtil.setJsonCache(
									RestaurantFragment.this.getActivity(), url,
									response);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				changeType = false;
				// lastTypeId is the value read when this load started; it becomes the shown
				// category and is written back to preferences.
				nowTypeID = lastTypeId;
				mPreferencesUtil.setValue("key_restaurant_type_id",
						nowTypeID);
				// total stays 0 when nothing was parsed or the last item has no total; in the
				// latter case nothing is removed from the parsed list.
				int total = 0;
				// 得到店铺列表
				if (restaurantList != null && !restaurantList.isEmpty()) {
					// 最后一项携带总数
					String temp = restaurantList.getLast().getTotal();
					if (temp != null) {
						// The total must be a decimal integer string; parseInt throws
						// NumberFormatException otherwise.
						total = Integer.parseInt(temp);
						restaurantList.removeLast();
					}
					// 加入列表
					mList.addAll(restaurantList);
				}

				aQuery.id(R.id.totalView).text("共有" + total + "家餐馆");
				mListAdatper.notifyDataSetChanged();
				// Scroll loading stops once mList holds as many rows as the server total. Example:
				// total 25 with pages of 10, 10 and 5 gives 25 rows after the third page; an empty
				// result with total 0 also stops it.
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
		httpUtil.get(Constants.getUrl(this.getActivity(), "/index.php/GetData133/getRes"), params);
	}

	// 通过网络获取定位
	private void getLocByNetWork() {

		// 获取LocationManager对象
		LocationManager locationManager = (LocationManager) this
				.getActivity().getSystemService(Context.LOCATION_SERVICE);
		// 网络定位监听器
		LocationListener locationListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			// 位置变化时得到利用
			@Override
			public void onLocationChanged(Location location) {
				// Each update overwrites both coordinates, so the next load that sends them uses
				// the newest pair.
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}
		};

		// 网络定位，间隔1000毫秒，间隔距离0米
		if (mLocationListener != null) {
			// A repeated call, as from ShowAroundResReceiver, removes the old listener first so
			// only one stays registered.
			locationManager.removeUpdates(mLocationListener);
		}
		mLocationListener = locationListener;
		// Network provider updates at most every 1000 ms with no minimum distance; callbacks
		// arrive on the calling thread's looper, here the main thread.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				1000, 0, locationListener);

		// 检查上一次的定位信息
		Location location = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// The last known network location gives coordinates at once, so the nearby sort can work
		// before the first update; without one they keep their previous values.
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	/**
	 * 退回当前页面调整
	 */
	private void backPage() {
		// Undoes a pull-up's increment after a failed load, never going below 1. Example: 3
		// becomes 2; 1 would become 0 and is set back to 1.
		mPage--;
		if (mPage <= 0) {
			mPage = 1;
		}
	}

	/**
	 * 更新刷新时间
	 */
	private void setLastUpdateTime() {
		// The label comes from DateTimeUtil.getNowDateTime; it is set when a refresh starts and
		// when a load finishes.
		mPullListView.setLastUpdatedLabel(DateTimeUtil.getNowDateTime());
	}

	/**
	 * Closing the popup on pause fires its dismiss listener, which unchecks the menu button so no
	 * menu is left marked open.
	 */
	@Override
	public void onPause() {
		super.onPause();
		dismissTypeMenu();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled; cancelled scans or searches change nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				// 扫一扫的结果
				BarCodeActivity.scanResult(getActivity(), data, null);
				break;
			case 1111:
				// The search's city, district and town ids are kept for the search category
				// request; clearing restaurantTypeList_search makes setSearchTypeContent fetch
				// categories for this search on the next opening.
				cityId=data.getStringExtra("cityId");
				districtId=data.getStringExtra("districtId");
				townId=data.getStringExtra("townId");
				restaurantTypeList_search.clear();
				// searchResults switches to the search layout before the results are put into
				// searchList.
				searchResults();
				@SuppressWarnings("unchecked")
				List<RestaurantInfo> list = (List<RestaurantInfo>) data
						.getSerializableExtra("RestaurantList");
				searchList.clear();
				searchList.addAll(list);
				// A new adapter over searchList replaces the current one, and the count shown is
				// the number of results returned.
				adapter = new RestaurantListAdatper(getActivity(), searchList); // 填充器
				aQuery.id(R.id.search_ListView).adapter(adapter);
				aQuery.id(R.id.search_totalView).text("共有" + list.size() + "家餐馆");
				break;
			}
		}
	}

	/**
	 * Switches the screen to the search layout. If the collect layout was showing, the main layout
	 * is restored first and its list reloaded from cache and server, so going back from search
	 * shows the full list.
	 */
	public void searchResults() {
		if(aQuery.id(R.id.collectLayout).getView().getVisibility()==View.VISIBLE){
			aQuery.id(R.id.allLayout).visible();
			aQuery.id(R.id.collectLayout).gone();
			aQuery.id(R.id.typeLineLayout).visible();

			mList.clear();
			initCache();
			mPullListView.setHasMoreData(true);
			mPullListView.onPullUpRefreshComplete();
			mListAdatper.notifyDataSetChanged();
			doPullRefreshing(false);
		}
		
		aQuery.id(R.id.collectLayout).gone();
		aQuery.id(R.id.restaurant_layout).gone();
		aQuery.id(R.id.search_layout).visible();
		// Refreshes whichever adapter is current; onActivityResult sets a new one right after this
		// call.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Results returned by the search screen; the search list shows either this list or a filtered
	 * copy of it.
	 */
	private LinkedList<RestaurantInfo> searchList = new LinkedList<RestaurantInfo>();
	/**
	 * Adapter currently set on the search list; replaced whenever the shown list changes.
	 */
	private RestaurantListAdatper adapter = null;
	private View search_collectLayoutView;
	/**
	 * Categories for the search popup, backing gAdatper; filled by setTypeMenuContent or
	 * setSearchTypeContent and cleared for each new search.
	 */
	private LinkedList<RestaurantType> restaurantTypeList_search = new LinkedList<RestaurantType>();
	/**
	 * Region ids from the last search result, each sent with the search category request only when
	 * not null.
	 */
	private String cityId,districtId,townId;

	/**
	 * Wires the search layout once from onCreateView: its search and back buttons, the result list
	 * and a category popup that filters searchList locally.
	 */
	public void initsearch() {
		aQuery.id(R.id.search_searchCollectButton)
				.clicked(new View.OnClickListener() { // 搜索按钮跳转
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								SearchRestaurantActivity.class);
						startActivityForResult(intent, 1111);
					}
				});
		search_collectLayoutView = aQuery.id(R.id.search_collectLayout)
				.getView();

		adapter = new RestaurantListAdatper(getActivity(), searchList); // 填充器
		aQuery.id(R.id.search_ListView).adapter(adapter);

		aQuery.id(R.id.search_backButton).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns to the main layout, empties the results and resets the stored
				// search category to "-1".
				aQuery.id(R.id.restaurant_layout).visible();
				aQuery.id(R.id.search_layout).gone();
				
				
				searchList.clear();
				mPreferencesUtil.setValue(
						"key_search_restaurant_type_id", "-1");
				adapter = new RestaurantListAdatper(getActivity(), searchList); // 填充器
				aQuery.id(R.id.search_ListView).adapter(adapter);
			}
		});

		// 设置列表的Item点击监听事件
		aQuery.id(R.id.search_ListView).itemClicked(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				jumpResHome(view);
			}
		});

		// gAdatper reads restaurantTypeList_search directly, so appending to that list and calling
		// notifyDataSetChanged updates the menu.
		gAdatper = new RestaurantTypeAdatper(getActivity(), true, restaurantTypeList_search);

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.restaurant_type_menu, null);
		GridView gView = (GridView) view.findViewById(R.id.menuGridView);
		gView.setAdapter(gAdatper);
		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object o = view.getTag(R.string.key_restaurant_bean);
				if (o != null) {
					RestaurantType typeBean = (RestaurantType) o;
					String typeName = typeBean.getTypeName();
					mPreferencesUtil.setValue(
							"key_search_restaurant_type_id", typeBean.getId());
					gAdatper.notifyDataSetChanged();

					// Filtering compares type names, not ids, with each result's type name; an
					// empty name leaves the list and popup unchanged.
					if (!TextUtils.isEmpty(typeName)) {
						LinkedList<RestaurantInfo> temp = new LinkedList<RestaurantInfo>();
						for (int i = 0; i < searchList.size(); i++) {
							RestaurantInfo info = searchList.get(i);
							if (typeName.equals(info.getTypeName())) {
								temp.add(info);
							}
						}
						int total;
						// 全部 shows every result; any other name shows only matching ones. Example:
						// 8 results, 3 with the chosen name, show 3 rows and "共有3家餐馆".
						if (typeName.equals("全部")) {
							adapter = new RestaurantListAdatper(getActivity(),
									searchList); // 填充器
							aQuery.id(R.id.search_ListView).adapter(adapter);
							total = searchList.size();
						} else {
							adapter = new RestaurantListAdatper(getActivity(),
									temp); // 填充器
							aQuery.id(R.id.search_ListView).adapter(adapter);
							total = temp.size();
						}

						// Unchecking the toggle dismisses the popup through its listener.
						search_typeMenuCollectButton.setChecked(false);
						aQuery.id(R.id.search_totalView).text(
								"共有" + total + "家餐馆");
					}
				}
			}
		});
		view.findViewById(R.id.typeBottomBackView).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						search_typeMenuCollectButton.setChecked(false);
					}
				});
		view.findViewById(R.id.bgView).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						search_typeMenuCollectButton.setChecked(false);
					}
				});
		// 打开菜单目录
		this.search_typeMenuCollectButton = (ToggleButton) aQuery.id(
				R.id.search_typeMenuCollectButton).getView();

		// One popup is built here and captured by the toggle listener, so unlike the main menus it
		// is reused for every opening.
		final PopupWindow searchPopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		 searchPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		searchPopupWindow.setOutsideTouchable(true);
		searchPopupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable();
		searchPopupWindow.setBackgroundDrawable(dw);
		searchPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				search_typeMenuCollectButton.setChecked(false);
			}
		});
		this.search_typeMenuCollectButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// 打开popupwindow
						if (isChecked) {
							// 打开window
							searchPopupWindow.showAsDropDown(search_collectLayoutView,0, 0);
							// The popup is shown first and its categories may be fetched
							// afterwards; gAdatper updates it when they arrive.
							setSearchTypeContent();
						} else {
							// 关闭window
							searchPopupWindow.dismiss();
						}
					}
				});
	}

	/** 搜索结果类别菜单的填充器 **/
	private RestaurantTypeAdatper gAdatper;
	/**
	 * Toggle that opens the search category popup; assigned in initsearch before any listener that
	 * uses it can run.
	 */
	private ToggleButton search_typeMenuCollectButton;

	/**
	 * Fetches categories for the searched region only when restaurantTypeList_search is empty, so
	 * they load once per search and are reused.
	 */
	private void setSearchTypeContent() {
		// 最后加载类别
		if (restaurantTypeList_search.size() == 0) {
			mProgressDialogUtil.setMessage("提示", "正在加载类别菜单...");
			mProgressDialogUtil.show();

			HashMap<String, Object> params = new HashMap<String, Object>();
			if(cityId!=null){
				params.put("cityId", cityId);
			}
	if(districtId!=null){
		params.put("districtId", districtId);
	}
	if(townId!=null){
		params.put("townId", townId);
	}
	HttpUtil<LinkedList<RestaurantType>> httpUtil =new HttpUtil<LinkedList<RestaurantType>>(
				aQuery, new TypeToken<LinkedList<RestaurantType>>() {
				}.getType());
			httpUtil.setOnHttpListener(new HttpListener<LinkedList<RestaurantType>>() {

				@Override
				public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
				}

				@Override
				public void callback(String url,
						String response,
						LinkedList<RestaurantType> restaurantTypeList,
						AjaxStatus status) {
					mProgressDialogUtil.dismiss();

					int notHttpCode = status.getCode();
					// Same cache fallback as setTypeMenu; with no categories at all the toggle is
					// unchecked, closing the popup.
					if (notHttpCode != 200 && restaurantTypeList == null) {

						mErrorCode.showHttpError(notHttpCode);
						try {
							restaurantTypeList = (LinkedList<RestaurantType>) CacheUtil
									.getJsonCache(1,
											RestaurantFragment.this.getActivity(),
											url);
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (restaurantTypeList == null
								|| restaurantTypeList.size() <= 0) {
							search_typeMenuCollectButton.setChecked(false);
							return;
						}
					} else {
						try {
							// Any response outside the failure case is cached under its URL for
							// that fallback.
							CacheUtil.setJsonCache(getActivity(), url, response);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The "全部" entry with id "-1" is put first, then the list is appended to the
					// adapter's backing list.
					RestaurantType r = new RestaurantType();
					r.setTypeName("全部");
					r.setId("-1");
					restaurantTypeList.addFirst(r);
					restaurantTypeList_search.addAll(restaurantTypeList);
					gAdatper.notifyDataSetChanged();
					}
					@Override
					public void abort() {
					}

			}).post(Constants.getUrl(getActivity(), "/index.php/GetData133/get_dishes_type_bycity"), params);

		}
	}

	/**
	 * Nothing extra is saved; the retained instance keeps its fields across configuration changes
	 * and menu choices live in preferences.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {

		// Re-reads the stored area name on every resume so the area label follows changes written
		// while the fragment was hidden.
		String text = PersonalUtil.subString(this.mPreferencesUtil.getValue(
				"key_restaurant_cur_area_name", "全城"), 4, "");
		areaMenuButton.setText(text);
		areaMenuButton.setTextOff(text);
		areaMenuButton.setTextOn(text);

		super.onResume();
	}

	/**
	 * 根据城市表中区域的级别，获取当前城市所属的数据
	 */
	private void getCityData(CityBean curCity, final boolean isLeft) {
		// Fetches the region level one below curCity from the server, stores it in the database
		// and fills one column of the area menu with curCity's children. Example: a level "2" city
		// requests type 3.
		this.mProgressDialogUtil.show();

		// 填充数据,调用服务接口，道服务器获取数据
		HttpUtil<List<CityBean>> httpUtil = new HttpUtil<List<CityBean>>(
				aQuery, new TypeToken<List<CityBean>>() {
				}.getType());

		HashMap<String, Object> parms = new HashMap<String, Object>();
		final int level = Integer.valueOf(curCity.getLevel()) + 1;
		parms.put("type", level);

		httpUtil.setOnHttpListener(new HttpListener<List<CityBean>>(){

			@Override
			public void callback(String url, String response,
					final List<CityBean> t, AjaxStatus status) {
				int notHttpCode = status.getCode();
				// Each failure path reports the error and dismisses the dialog, leaving the column
				// as it was.
				if (notHttpCode != 200 && response == null) {

					RestaurantFragment.this.mErrorCode.showHttpError(notHttpCode);
					RestaurantFragment.this.mProgressDialogUtil.dismiss();

				}else if (RestaurantFragment.this.mErrorCode.show(response)) {

					RestaurantFragment.this.mProgressDialogUtil.dismiss();

				}else if (t == null) {

					RestaurantFragment.this.mErrorCode.show("-10");
					RestaurantFragment.this.mProgressDialogUtil.dismiss();

				}else {
					RestaurantFragment.this.mProgressDialogUtil.dismiss();

					// Database writes and the reselect run on a background thread; the list change
					// is posted back with runOnUiThread because adapters may only be changed on
					// the main thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Rows of the fetched level are replaced: the level is passed to
							// mHelper.delete before the new rows are inserted.
							RestaurantFragment.this.mHelper.delete(String.valueOf(level));
							RestaurantFragment.this.mHelper.insertCityData(t);
							final List<CityBean> temp = RestaurantFragment.this.mHelper.select(
									"parent_id", curCity.getRegion_id());

							
							RestaurantFragment.this.getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// isLeft chooses the column; curCity goes first as the
									// synthetic whole-area entry, and the stored district or town
									// id is passed to notifyDataSetChangedWithSelect.
									if (isLeft) {

										RestaurantFragment.this.leftCityList.clear();
										RestaurantFragment.this.leftCityList.addAll(temp);
										RestaurantFragment.this.leftCityList.add(0, curCity);
										String curDisID = RestaurantFragment.this.mPreferencesUtil
												.getValue("key_restaurant_area_dis", "");
										RestaurantFragment.this.leftCityAdatper
												.notifyDataSetChangedWithSelect(curDisID);
										
									}else {

										RestaurantFragment.this.rightCityList.clear();
										RestaurantFragment.this.rightCityList.addAll(temp);
										RestaurantFragment.this.rightCityList.add(0, curCity);
										String townId = RestaurantFragment.this.mPreferencesUtil
												.getValue("key_restaurant_area_town", "");
										RestaurantFragment.this.rightCityAdatper
												.notifyDataSetChangedWithSelect(townId);
										
									}
								}
							});

						}
					}).start();
					
				}				
			}
			
			
			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
			}

			@Override
			public void abort() {
			}
			
		}).get(Constants.getUrl(getActivity(), "/index.php/GetData133/getCityList"), parms);

	}

	/**
	 * Handles "cn.beltalia.res.aroundres.action": switches to the nearby sort, restarts location
	 * updates and refreshes only if coordinates are already known; a fix arriving later does not
	 * start a refresh by itself.
	 */
	BroadcastReceiver ShowAroundResReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			sortMenuButton.setText("附近餐馆");
			sortMenuButton.setTextOff("附近餐馆");
			sortMenuButton.setTextOn("附近餐馆");
			cur_sort_type = "1";
			// The check below uses the coordinates available right after this call, which at best
			// come from the last known location.
			getLocByNetWork();
			if( latitude > 1 && longitude > 1 ){
				mPullListView.doPullRefreshing(true, 100);
				sortMenuButton.setChecked(false);
			}else{
				ToastUtil.showToast(getActivity(), "获取用户定位失败,请先检测是否打开gps功能！");
			}
		}
	};
	/**
	 * Reads only the key_login_true flag; the collect filter check in setList relies on
	 * key_user_id instead.
	 */
	private boolean isLogin(){
		boolean isLogin =
				this.mPreferencesUtil.getValue("key_login_true", false);
		return isLogin;
	}
}
