/*
 * Lists restaurants for the meal period given in the MEAL_TIME extra, under a banner picked by
 * that period. Pull-to-refresh events drive setList: pulling down reloads page 1, and loading more
 * bumps mPage first. Each response's first EatWhat supplies the total count and the restaurants
 * appended to mList, the list the adapter displays. Loading more is turned off once the loaded
 * count equals the total. Tapping a row opens the member or non-member restaurant home and clears
 * the cart when the restaurant differs from the last one visited.
 */
package cn.beltalia.ui.newUI;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.beltalia.R;
import cn.beltalia.adapter.RestaurantListAdatper;
import cn.beltalia.bean.RestaurantInfo;
import cn.beltalia.bean.newBean.EatWhat;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.ui.BaseActivity;
import cn.beltalia.ui.NonMemberResHomeActivity;
import cn.beltalia.ui.RestaurantHomeActivity;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.Price;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.PullToRefreshBase;
import com.lee.pullrefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class TodayEatWhatActivity extends BaseActivity {
	/**
	 * These values index the images array, so BREAKFAST (0) selects the breakfast banner and
	 * NIGHT_SNACK (4) the night-snack banner.
	 */
	public static final int BREAKFAST = 0, LUNCH = 1, AFTERNOON_TEA = 2,
			DINNER = 3, NIGHT_SNACK = 4;
	public static final String MEAL_TIME = "meal_time";
	private PullToRefreshListView mPullListView = null;
	private RestaurantListAdatper mListAdatper = null;
	/**
	 * Shared with the adapter; setList clears it or appends to it in place.
	 */
	private LinkedList<RestaurantInfo> mList = null;
	private int type;// 由启动参数传入的用餐时段
	/**
	 * Reset to 1 on refresh, incremented before a load-more request, and stepped back by backPage
	 * after a network failure.
	 */
	private int mPage = 1;
	private PreferencesUtil mPreferencesUtil;
	private ErrorCode mErrorCode;
	private ListView mListView;
	private int[] images = { R.drawable.img_banner_breakfast,
			R.drawable.img_banner_lunch, R.drawable.img_banner_afternoon_tea,
			R.drawable.img_banner_dinner, R.drawable.img_banner_night_snack };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_eat_what);
		// -1 marks a missing extra; it leaves the banner hidden and is still sent as the mealtime
		// parameter.
		type = getIntent().getIntExtra(MEAL_TIME, -1);
		initView();
	}

	private void initView() {
		mPreferencesUtil = PreferencesUtil.getInstance(this);
		mErrorCode = ErrorCode.getInstance(this);

		mPullListView = (PullToRefreshListView) aQuery.id(R.id.mainListView)
				.getView();
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListView = mPullListView.getRefreshableView();
		mList = new LinkedList<RestaurantInfo>();
		LinearLayout hearderViewLayout = (LinearLayout) LayoutInflater.from(
				aQuery.getContext()).inflate(R.layout.listview_top, null);
		// Only a period from 0 to 4 shows a banner; -1 or any value of 5 and above leaves the
		// image hidden.
		if (type != -1 && type < images.length) {
			ImageView imageView = (ImageView) hearderViewLayout
					.findViewById(R.id.iv_top_img);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(images[type]);
		}
		// The header is added before setAdapter, which ListView requires on older Android
		// versions.
		mListView.addHeaderView(hearderViewLayout);
		mListAdatper = new RestaurantListAdatper(this, mList);
		mListView.setAdapter(mListAdatper);

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A refresh always requests page 1 with refresh set, so the callback
						// replaces the list rather than adding to it.
						setList(true, 1);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPage++;
						setList(false, mPage);
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int poistion, long arg3) {
				// The restaurant is read from the row's tag, since the header at position 0
				// offsets positions from mList; a header tap has no tag and does nothing.
				jumpResHome(view);
			}
		});

		// Starts the first load through the refresh gesture, so it follows the same path as a
		// manual pull-down.
		doPullRefreshing();
	}

	/**
	 * 下拉刷新
	 */
	private void doPullRefreshing() {
		setLastUpdateTime();
		mPullListView.doPullRefreshing(true, 100);
	}

	/**
	 * 设置最后更新时间
	 */
	private void setLastUpdateTime() {
		mPullListView.setLastUpdatedLabel(DateTimeUtil.getNowDateTime());
	}

	/**
	 * 返回上一页
	 */
	private void backPage() {
		// Undoes the page increment after a failed load, never going below 1.
		mPage--;
		if (mPage <= 0)
			mPage = 1;
	}

	/**
	 * 餐厅详情
	 * 
	 * @param view
	 */
	private void jumpResHome(View view) {
		Object o = view.getTag(R.string.key_restaurant_info);
		if (o != null) {
			RestaurantInfo info = (RestaurantInfo) o;
			String is_member = info.getIs_member();
			// Moving to a different restaurant from the last one clears the advance-order flag,
			// the chosen table and both cart stores; ids are compared after trimming.
			if (!info.getRes_id().trim().toString()
					.equals(foodApp.getLastRestaunrantId().trim().toString())) {
				foodApp.setAdvanceOrder(false);
				foodApp.setAvailableTable(null);
				Price.clear(); // 清空未发单的购物车。
				Price.PriceCountTempArray.clear();// 清空未发单的购物车。
			}
			// A null or "1" is_member opens the member home, and any other value opens the
			// non-member home. Both record the restaurant id and use request code 10.
			if (is_member == null || is_member.equals("1")) {
				foodApp.setLastRestaunrantId(info.getRes_id());
				Intent intent = new Intent(this, RestaurantHomeActivity.class);
				intent.putExtra("RestaurantInfo", info);
				startActivityForResult(intent, 10);
			} else {
				foodApp.setLastRestaunrantId(info.getRes_id());
				Intent intent = new Intent(this,
						NonMemberResHomeActivity.class);
				intent.putExtra("RestaurantInfo", info);
				startActivityForResult(intent, 10);
			}
		}
	}

	private void setList(final boolean refresh, final int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Region ids come from preferences, and each is an empty string when unset.
		String provinceId = mPreferencesUtil.getValue(
				"key_global_province_ID", "");
		String cityId = mPreferencesUtil.getValue("key_global_city_id",
				"");
		String areaId = mPreferencesUtil.getValue("key_global_area_id",
				"");
		params.put("provinceid", provinceId);
		params.put("cityid", cityId);
		params.put("areaid", areaId);
		params.put("mealtime", type);
		HttpUtil<LinkedList<EatWhat>> httpUtil = new HttpUtil<LinkedList<EatWhat>>(
				aQuery, new TypeToken<LinkedList<EatWhat>>() {
				}.getType());
		httpUtil.setOnHttpListener(new HttpListener<LinkedList<EatWhat>>() {
			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
			}

			@Override
			public void callback(String url, String response,
					LinkedList<EatWhat> eatWhats, AjaxStatus status) {

				// Both refresh indicators are completed whichever gesture started the load.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				setLastUpdateTime();

				int notHttpCode = status.getCode();

				// 网络异常
				if (notHttpCode != 200
						&& response == null) {
					mErrorCode.showHttpError(notHttpCode);
					backPage();
				} else {
					// 错误码处理
					mErrorCode.show(response);
				}

				// The list is cleared only when the reply arrives, so a failed refresh still
				// empties it and resets the page.
				if (refresh) {
					mList.clear();
					mPage = 1;
				}

				// Only the first EatWhat is read; with no items, total stays 0 and nothing is
				// added.
				int total = 0;
				if (eatWhats != null && eatWhats.size() > 0) {
					EatWhat eatWhat = eatWhats.get(0);
					total = eatWhat.getCount();
					List<RestaurantInfo> restaurants = eatWhat
							.getRestaurants();
					if (restaurants != null && restaurants.size() > 0) {
						mList.addAll(restaurants);
					}

				}
				aQuery.id(R.id.totalView).text("共有" + total + "家餐馆");
				aQuery.id(R.id.totalView).visibility(View.VISIBLE);

				mListAdatper.notifyDataSetChanged();

				// For example, a total of 30 with 20 rows loaded keeps loading on; an empty result
				// with total 0 stops it.
				if (total == mList.size())
					mPullListView.setHasMoreData(false);
				else
					mPullListView.setHasMoreData(true);
			}

			@Override
			public void abort() {
			}
		});
		httpUtil.post(
				Constants.getUrl(getApplicationContext(),
						"/index.php/GetData146/getMeal"), params);
	}
}
