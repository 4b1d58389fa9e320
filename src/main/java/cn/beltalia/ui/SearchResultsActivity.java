/*
 * Shows search results passed in through the launching Intent, either a restaurant list under
 * "RestaurantList" or a dish list under "DishesList", in a single list view with a counted title.
 * onCreate stores the Intent, then tries restaurant() and, only if that finds no list, tries
 * food(). Each helper returns false when its extra is absent, and when both do, the failure view
 * replaces the list. A tapped row opens a restaurant home screen or the dish detail screen,
 * depending on which list was loaded.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.beltalia.R;
import cn.beltalia.adapter.FoodItemAdatper;
import cn.beltalia.adapter.RestaurantListAdatper;
import cn.beltalia.bean.DishesDetail;
import cn.beltalia.bean.FoodBean;
import cn.beltalia.bean.RestaurantInfo;

import com.androidquery.AQuery;

import java.util.LinkedList;
import java.util.List;

public class SearchResultsActivity extends BaseActivity {
	/**
	 * Kept so restaurant() and food() can read extras; it must be set before either of them runs.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_results);
		setTitle(null);
		intent = this.getIntent();
		/* 根据是否有结果显示不同视图 */
		if (restaurant() || food()) {
		} else {
			// Reached only when neither extra is present; a present but empty list still counts as
			// a result and shows the list titled 搜索结果(0).
			aQuery.id(R.id.failView).visible();
			aQuery.id(R.id.searchListView).gone();
		}
	}

	private boolean restaurant() {
		@SuppressWarnings("unchecked")
		List<RestaurantInfo> list = (List<RestaurantInfo>) intent.getSerializableExtra("RestaurantList");
		/* 判断是否有结果 */
		if (list == null) {
			return false;
		} else {
			// The copy gives a LinkedList, so removeLast is available on a list this method builds
			// itself.
			LinkedList<RestaurantInfo> mList = new LinkedList<RestaurantInfo>();
			mList.addAll(list);
			// The last received entry is never shown or counted, so 11 received gives the title
			// 搜索结果(10). An empty list is left as it is.
			if (!mList.isEmpty()) {
				mList.removeLast();
			}
			setTitle("搜索结果(" + mList.size() + ")");
			RestaurantListAdatper mListAdatper = new RestaurantListAdatper(this, mList);
			aQuery.id(R.id.searchListView).adapter(mListAdatper);
			aQuery.id(R.id.searchListView).itemClicked(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View view, int poistion, long arg3) {
					// The row view carries its RestaurantInfo under this tag; a row without one
					// ignores the tap.
					Object o = view.getTag(R.string.key_restaurant_info);
					if (o != null) {
						RestaurantInfo info = (RestaurantInfo) o;
						Intent intent;
						// Only an is_member value of exactly "1" opens the member home screen;
						// null or any other value goes to the non-member screen.
						if (!"1".equals(info.getIs_member())) {// 非会员商家
							intent = new Intent(SearchResultsActivity.this, NonMemberResHomeActivity.class);
						} else {
							intent = new Intent(SearchResultsActivity.this, RestaurantHomeActivity.class);
						}
						intent.putExtra("RestaurantInfo", info);
						startActivity(intent);
					}
				}
			});
			return true;
		}
	}

	@SuppressWarnings("unchecked")
	private boolean food() {
		List<DishesDetail> list = (List<DishesDetail>) intent.getSerializableExtra("DishesList");
		/* 判断是否有结果 */
		if (list == null) {
			return false;
		} else {
			// Final so the click listener can send this same converted and trimmed list onward.
			final LinkedList<FoodBean> mList = new LinkedList<FoodBean>();
			/*把接收到的数据汇编成FoodBean list数据*/
			for (DishesDetail dd : list) {
				FoodBean fb = new FoodBean();
				fb.setFood_desc(dd.getDish_desc());
				fb.setFood_id(dd.getDish_id());
				fb.setFood_name(dd.getDish_name());
				fb.setIs_new(dd.getNewDish());
				fb.setIs_recom(dd.getRecommend());
				fb.setFood_price(dd.getDish_price());
				fb.setWeight(dd.getDish_weight());
				fb.setPic_url(dd.getPic_url());
				fb.setBaseFood(dd.getDish_base());
				// 地理位置相关信息
				fb.setDisName(dd.getDisName());
				fb.setTownName(dd.getTownName());
				// 商家相关信息
				fb.setRes_name(dd.getRes_name());
				fb.setRes_address(dd.getRes_address());
				fb.setRes_id(dd.getRes_id());
				// 添加到列表
				mList.add(fb);
			}
			/* 删除最后一项 */
			if (!mList.isEmpty()) {
				mList.removeLast();
			}
			setTitle("搜索结果(" + mList.size() + ")");
			FoodItemAdatper mListAdatper = new FoodItemAdatper(this, mList);
			aQuery.id(R.id.searchListView).adapter(mListAdatper);
			/* listview点击监听 */
			aQuery.id(R.id.searchListView).itemClicked(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View view, int poistion, long arg3) {
					Intent intent = new Intent(SearchResultsActivity.this, FoodDetailActivity.class);
					// The tag must be an Integer position into mList; with 4 dishes received, 3
					// are listed and positions 0 to 2 index into the list sent as "List".
					Object o = view.getTag(R.string.key_tag);
					if (o != null) {
						int itemPosition = (Integer) o;
						intent.putExtra("position", itemPosition);
						intent.putExtra("List", mList);
						startActivity(intent);
					}
				}
			});
			return true;
		}
	}

}
