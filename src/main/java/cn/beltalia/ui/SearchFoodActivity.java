/*
 * Food search screen built on SearchBaseActivity: it registers the dish list type, binds the
 * region pickers and sends the typed query with the selected region ids. The search button does
 * nothing while no home region row exists, and it shows a toast for an empty query.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.beltalia.R;
import cn.beltalia.bean.DishesDetail;
import cn.beltalia.util.ToastUtil;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class SearchFoodActivity extends SearchBaseActivity<List<DishesDetail>> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_food);
		setTitle(null);
		setType(new TypeToken<List<DishesDetail>>(){}.getType());
		initSelect();
		aQuery.id(R.id.searchButton).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (curCityBean != null) {
					EditText dEditText = (EditText) findViewById(R.id.searchFoodEdit);
					String query = dEditText.getText().toString();
					if (TextUtils.isEmpty(query)) {
						ToastUtil.showToast(SearchFoodActivity.this, "搜索内容不能为空！");
					} else {
						search(query,provinceId,cityId,districtId,townId);
					}
				}
			}
		});
	}
	@Override
	public void callback(List<DishesDetail> dishesList) {
		Intent intent = new Intent(this, SearchResultsActivity.class);
		// The results screen opens even for a null or empty result, just without the "DishesList"
		// extra.
		if (dishesList != null && dishesList.size() > 0) {
			intent.putExtra("DishesList", (Serializable) dishesList);
		}
		startActivity(intent);
	}

	@Override
	public int setSearchType() {
		return SEARCH_TYPE_FOOD;
	}

}
