/*
 * Base screen for searches whose result type T comes from each subclass. setType gives the Gson
 * type used to parse the reply, setSearchType gives the type sent with the request, and callback
 * receives the parsed result. It also drives two region pickers, districts (level 3) and towns
 * (level 4). Their lists are loaded on first use, filtered by parent id and kept until the parent
 * changes. Search requests are registered with the CallbackManager under 202020, so dismissing the
 * progress dialog or destroying the screen aborts them.
 */
package cn.beltalia.ui;

import android.os.Bundle;
import android.view.View;

import cn.beltalia.R;
import cn.beltalia.bean.CityBean;
import cn.beltalia.db.CityDBHelper;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.CallbackManager;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ToastUtil;
import cn.beltalia.view.ListDialog;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SearchBaseActivity<T> extends BaseActivity {
	/**
	 * Province and city are read from preferences in onCreate, while district and town are set
	 * only through the pickers.
	 */
	protected String provinceId = "";
	protected String cityId = "";
	protected String districtId = "";
	protected String townId = "";
	/**
	 * Loaded from CityDBHelper.selectOwn. When it is null, the district picker refuses to open and
	 * the subclasses' search buttons do nothing.
	 */
	protected CityBean curCityBean = null;
	private CallbackManager mCallbackManager;

	private PreferencesUtil mPreferencesUtil;

	public static final int SEARCH_TYPE_FOOD = 1;
	public static final int SEARCH_TYPE_RESTAURANT = 2;

	public abstract void callback(T t);

	public abstract int setSearchType();

	// 搜索结果的解析类型
	private Type mType = null;
	// 地区数据库辅助类
	private CityDBHelper mHelper = null;

	private List<CityBean> areaList;
	private List<CityBean> townList;
	private ProgressDialogUtil mProgressDialogUtil;
	private ErrorCode mErrorCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mErrorCode = ErrorCode.getInstance(aQuery.getContext());
		mProgressDialogUtil = ProgressDialogUtil.getInstance(aQuery.getContext());
		mCallbackManager = CallbackManager.getInstance(aQuery.getContext());
		// Any dismissal of the progress dialog, including the ones in the response callbacks,
		// aborts requests registered under 202020.
		mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {
			@Override
			public void onDismiss() {
				mCallbackManager.abort(202020);
			}
		});
		mPreferencesUtil = PreferencesUtil.getInstance(this);
		provinceId = mPreferencesUtil.getValue("key_global_province_ID", "");
		cityId = mPreferencesUtil.getValue("key_global_city_id", "");
		mHelper = new CityDBHelper(this);
		curCityBean = mHelper.selectOwn();
		areaList = new ArrayList<CityBean>();
		townList = new ArrayList<CityBean>();
	}

	/**
	 * Binds handlers to tv_area and tv_town, so subclasses call it after setContentView.
	 */
	protected void initSelect() {
		aQuery.id(R.id.tv_area).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initArea();
			}
		});
		aQuery.id(R.id.tv_town).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果地区为空，不允许选择镇街
				if ("".equals(districtId)) {
					ToastUtil.showToast(SearchBaseActivity.this, "没有相关镇街");
					return;
				}

				// Picking a district clears this list, so the first town click after that loads it
				// again.
				if (null == townList || townList.size() <= 0) {
					getCityBeans(4);
				} else {
					showListDialog(4);
				}
			}
		});
	}

	/**
	 * 初始化地区选择
	 */
	private void initArea() {
		if (curCityBean == null) {
			ToastUtil.showToast(SearchBaseActivity.this, "请先在首页选择地区");
			return;
		}
		if (null == areaList || areaList.size() <= 0) {
			getCityBeans(3);
		} else {
			showListDialog(3);
		}
	}

	private void showListDialog(final int level) {
		// 要展示的地区列表， 传给一个dialog 然后监听事件
		ListDialog listDialog;
		if (level == 3) {
			listDialog = new ListDialog(SearchBaseActivity.this, areaList, "请选择区/县");
		} else {
			listDialog = new ListDialog(SearchBaseActivity.this, townList, "请选择镇街");
		}
		listDialog.setOnSelectedListener(new ListDialog.OnSelectedListener() {
			@Override
			public void OnselectedListener(int position, View v) {
				// A new district invalidates the earlier town choice: the id, the cached list and
				// the label are reset, so the next town click loads towns for this district.
				if (level == 3) {
					townId = "";
					townList.clear();
					aQuery.id(R.id.tv_town).text("");
					CityBean cb = areaList.get(position);

					// position == 0 时代表选择了全市，区ID置空
					if (position == 0) {
						districtId = "";
					} else {
						districtId = cb.getRegion_id();
					}
					aQuery.id(R.id.tv_area).text(cb.getRegion_name());
				} else {
					CityBean cb = townList.get(position);
					// Index 0 is the all-towns entry added by getCityBeans, so picking it clears
					// townId instead of sending the district id it carries.
					if (position == 0) {
						townId = "";
					} else {
						townId = cb.getRegion_id();
					}
					aQuery.id(R.id.tv_town).text(cb.getRegion_name());
				}
			}
		});
	}

	/**
	 * 获取地区
	 * 
	 * @param level
	 *            3 区县 4 镇街
	 */
	private void getCityBeans(final int level) {
		mProgressDialogUtil.show();
		HttpUtil<List<CityBean>> httpUtil = new HttpUtil<List<CityBean>>(aQuery,
				new TypeToken<List<CityBean>>() {
				}.getType());
		HashMap<String, Object> parms = new HashMap<String, Object>();
		parms.put("type", level);
		httpUtil.setOnHttpListener(new HttpListener<List<CityBean>>() {
			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
			}

			@Override
			public void callback(String url, String response,
					List<CityBean> t, AjaxStatus status) {
				mProgressDialogUtil.dismiss();
				int notHttpCode = status.getCode();
				// A non-200 status with no body ends here; otherwise a list is built only when the
				// error check returns false and a list was parsed.
				if (notHttpCode != 200 && response == null) {
					mErrorCode.showHttpError(notHttpCode);
				} else if (!mErrorCode.show(response)) {
					if (null == t) {
						mErrorCode.show("-10");
					} else {
						if (level == 3) {
							areaList.clear();
							//循环遍历判断地区parent_id 是否是当前 cityId
							for (CityBean cb : t) {
								if (cityId.equals(cb.getParent_id())) {
									areaList.add(cb);
								}
							}
							// Inserted after filtering so it sits at index 0. For example, if 3
							// returned rows have parent_id equal to cityId, the picker gets 4
							// entries with the all-city one first.
							areaList.add(0, new CityBean(cityId, "全市", "2",
									provinceId));
						} else {
							townList.clear();
							//同上
							for (CityBean cb : t) {
								if (districtId.equals(cb.getParent_id())) {
									townList.add(cb);
								}
							}
							townList.add(0, new CityBean(districtId, "全部镇街",
									"3", cityId));
						}
						showListDialog(level);
					}
				}
			}

			@Override
			public void abort() {

			}
		}).get(Constants.getUrl(getApplicationContext(),"/index.php/GetData133/getCityList"), parms);
	}

	public void setType(Type type) {
		mType = type;
	}

	public void search(String queryString, String proID, String cityID,
			String calmID, String townId) {
		mProgressDialogUtil.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("query_str", queryString);
		params.put("type", setSearchType());
		params.put("pro_id", proID);
		params.put("city_id", cityID);
		params.put("calm_id", calmID);
		params.put("town_id", townId);
		// mType is read when the request is built, so subclasses must call setType before any
		// search.
		HttpUtil<T> httpUtil = new HttpUtil<T>(aQuery, mType);
		httpUtil.setOnHttpListener(new HttpListener<T>() {

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
				// Registering here lets the dialog dismiss listener and onDestroy abort this
				// request.
				mCallbackManager.add(ajaxCallback, 202020);
			}

			@Override
			public void callback(String url, String response, T t,
					AjaxStatus status) {
				mProgressDialogUtil.dismiss();
				int notHttpCode = status.getCode();
				if (notHttpCode != 200 && response == null) {
					mErrorCode.showHttpError(notHttpCode);
					if (t == null) {
						return;
					}
				}
				// The subclass callback runs before the error check and can receive null when
				// nothing parsed; the "-10" message is shown only after it returns.
				SearchBaseActivity.this.callback(t);
				if (!mErrorCode.show(response) && t == null) {
					mErrorCode.show("-10");
				}
			}

			@Override
			public void abort() {
			}
		}).get(Constants.getUrl(getApplicationContext(),"/index.php/GetData133/do_search"), params);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Aborts requests still registered under 202020 when the screen is destroyed.
		mCallbackManager.abort(202020);
	}
}
