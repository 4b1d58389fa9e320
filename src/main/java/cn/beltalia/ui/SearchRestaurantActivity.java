/*
 * Restaurant search screen built on SearchBaseActivity with the restaurant list type. The search
 * button needs a home region row and a non-empty query, while the filter button sends an empty
 * query with the current region ids. callback always opens SearchResultsActivity. Only a non-empty
 * list adds "RestaurantList" and the city, district and town ids.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.beltalia.R;
import cn.beltalia.bean.RestaurantInfo;
import cn.beltalia.util.ToastUtil;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class SearchRestaurantActivity extends SearchBaseActivity<List<RestaurantInfo>> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_restaurant);
		setTitle(null);
		setType(new TypeToken<List<RestaurantInfo>>(){}.getType());
		initSelect();
		aQuery.id(R.id.searchButton).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (curCityBean != null) {
					String query = aQuery.id(R.id.searchEdit).getText().toString();
					if (TextUtils.isEmpty(query)) {
						ToastUtil.showToast(SearchRestaurantActivity.this, "搜索内容不能为空！");
					} else {
						search(query,provinceId,cityId,districtId,townId);
					}
				}
			}
		});
		aQuery.id(R.id.filterButton).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the search button, this runs without the curCityBean check, so it sends
				// whatever region ids are loaded, even empty ones.
				search("",provinceId,cityId,districtId,townId);
			}
		});
	}

	@Override
	public void callback(List<RestaurantInfo> t) {
		Intent intent = new Intent(this, SearchResultsActivity.class);
		if (t != null && t.size() > 0) {
			intent.putExtra("RestaurantList", (Serializable) t);
			intent.putExtra("cityId", cityId);
			intent.putExtra("districtId", districtId);
			intent.putExtra("townId", townId);
			startActivity(intent);
		} else {
			startActivity(intent);
		}
	}

	@Override
	public int setSearchType() {
		return SEARCH_TYPE_RESTAURANT;
	}

}
