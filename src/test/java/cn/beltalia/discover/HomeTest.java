/*
 * Tests the home screen's entry points: the recommended restaurant and dishes, the banner adverts,
 * the what-to-eat-today list and quick search. Each test starts from a MainActivity built after
 * Rows.cityChosen, so the home content has a city to load. Screens outside this test are checked
 * only by the intent that starts them. started takes that intent off Robolectric's queue and
 * asserts its activity, and resId reads the restaurant id it carries. Screens that are followed
 * further are taken with backend.next and driven in turn.
 */
package cn.beltalia.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.beltalia.BackendRule;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.bean.RestaurantInfo;
import cn.beltalia.bean.RobGiftInfoBean;
import cn.beltalia.imageviewpaper.ImageCycleView;
import cn.beltalia.ui.FoodDetailActivity;
import cn.beltalia.ui.NewsDetail2Activity;
import cn.beltalia.ui.NonMemberResHomeActivity;
import cn.beltalia.ui.RestaurantHomeActivity;
import cn.beltalia.ui.RobGiftListActivity;
import cn.beltalia.ui.SearchResultsActivity;
import cn.beltalia.ui.WebPageActivity;
import cn.beltalia.ui.newUI.DishesDetailActivity;
import cn.beltalia.ui.newUI.DishesGridListActivity;
import cn.beltalia.ui.newUI.TodayEatWhatActivity;

import com.lee.pullrefresh.PullToRefreshGridView;
import com.lee.pullrefresh.PullToRefreshListView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule
	public BackendRule backend = new BackendRule();
	private MainActivity main;

	@Before
	public void cityChosen() {
		// The city is chosen before MainActivity is built, so the first-run region picker that
		// CityTest walks does not come first.
		Rows.cityChosen();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The activity the app started last, without opening it. */
	static Intent started(Class<?> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails the test when nothing was started or a different screen was started.
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static String resId(Intent intent) {
		// Restaurant screens receive a serialized RestaurantInfo under the "RestaurantInfo" extra,
		// and its res id is what the tests compare.
		return ((RestaurantInfo) intent.getSerializableExtra("RestaurantInfo")).getRes_id();
	}

	@Test
	public void recommendationsOpenTheirTargets() {
		TextView name = (TextView) main.findViewById(R.id.recomResNameView);
		assertTrue(backend.waitFor(() -> "顺德人家".equals(name.getText().toString())));
		main.findViewById(R.id.linear_home_recom_res).performClick();
		// Waits for the app to start the screen; started then consumes that intent, so the image
		// tap below is checked on its own.
		assertTrue(backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		assertEquals("1", resId(started(RestaurantHomeActivity.class)));
		main.findViewById(R.id.recomResImage).performClick(); // invited: its web page
		assertEquals("1", resId(started(WebPageActivity.class)));

		GridView food = (GridView) main.findViewById(R.id.foodGridView);
		assertTrue(backend.waitFor(() -> food.getAdapter() != null));
		assertTrue(Rows.click(food, "双皮奶"));
		FoodDetailActivity detail = backend.next(FoodDetailActivity.class);
		assertEquals("双皮奶", ((TextView) detail.findViewById(R.id.nameView)).getText().toString());
		// Opened from the home grid, the detail screen hides its next button, unlike when opened
		// from the 美食 list in FoodTest.
		assertEquals(View.GONE, detail.findViewById(R.id.nextButton).getVisibility());
		detail.findViewById(R.id.resHomeBtn).performClick();
		assertTrue(backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		assertEquals("1", resId(started(RestaurantHomeActivity.class)));
	}

	@Test
	public void eachBannerOpensItsTarget() {
		ViewPager pager = (ViewPager) ((ImageCycleView) main.findViewById(R.id.ad_view)).getChildAt(0);
		assertTrue(backend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
		// Moves off the first page so pages on both sides get laid out; with three adverts the
		// pager then holds all three as children.
		pager.setCurrentItem(1, false);
		backend.waitFor(() -> pager.getChildCount() == 3);
		Set<String> targets = new HashSet<String>();
		Intent grid = null;
		// Each child is clicked and its intent consumed at once, so one loop checks every advert
		// whatever order the pager keeps its children in. The set then ignores that order.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Each target carries its id under a different extra: a gift_info bean, newId, or
			// jump_newid.
			Object id = intent.hasExtra("gift_info") ? ((RobGiftInfoBean) intent.getSerializableExtra("gift_info")).getId()
					: intent.hasExtra("newId") ? intent.getStringExtra("newId") : intent.getStringExtra("jump_newid");
			targets.add(intent.getComponent().getClassName() + " " + id);
			// The dish-topic intent is kept so that screen can be built directly below.
			grid = intent.getComponent().getClassName().equals(DishesGridListActivity.class.getName()) ? intent : grid;
		}
		assertEquals(new HashSet<String>(Arrays.asList(NewsDetail2Activity.class.getName() + " 1",
				RobGiftListActivity.class.getName() + " 1", DishesGridListActivity.class.getName() + " 1")), targets);

		// the dish topic: its dishes, then a dish's restaurants, then one of them
		DishesGridListActivity topic = Robolectric.buildActivity(DishesGridListActivity.class, grid).setup().get();
		GridView dishes = ((PullToRefreshGridView) topic.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		assertTrue(backend.waitFor(() -> Rows.click(dishes, "双皮奶")));
		DishesDetailActivity dish = backend.next(DishesDetailActivity.class);
		ListView restaurants = ((PullToRefreshListView) dish.findViewById(R.id.mainListView)).getRefreshableView();
		assertTrue(backend.waitFor(() -> Rows.click(restaurants, "容桂糖水铺")));
		// The non-member restaurant 8 opens NonMemberResHomeActivity, read through started.
		assertEquals("8", resId(started(NonMemberResHomeActivity.class)));
	}

	@Test
	public void whatToEatTodayListsTheCitysRestaurantsForTheMeal() {
		main.findViewById(R.id.iv_2).performClick();
		TodayEatWhatActivity lunch = backend.next(TodayEatWhatActivity.class);
		ListView list = ((PullToRefreshListView) lunch.findViewById(R.id.mainListView)).getRefreshableView();
		// Polls the total text, which shows once the list has loaded, before the rows are read.
		assertTrue(backend.waitFor(() -> "共有3家餐馆".equals(((TextView) lunch.findViewById(R.id.totalView)).getText().toString())));
		String rows = Rows.texts(list).toString();
		assertTrue(rows, rows.contains("顺德人家") && rows.contains("祖庙老字号茶楼") && rows.contains("容桂糖水铺"));
		// 容桂糖水铺 opens the non-member home and 祖庙老字号茶楼 the member one, so both kinds of row are
		// covered.
		assertTrue(Rows.click(list, "容桂糖水铺"));
		assertEquals("8", resId(started(NonMemberResHomeActivity.class)));
		assertTrue(Rows.click(list, "祖庙老字号茶楼"));
		assertEquals("2", resId(started(RestaurantHomeActivity.class)));
	}

	/**
	 * Types the words and taps search, then waits until either a screen is started or a toast
	 * appears, which are the two outcomes of a search.
	 */
	private void search(String words) {
		((TextView) main.findViewById(R.id.home_edit_search_content)).setText(words);
		main.findViewById(R.id.home_search_btn).performClick();
		backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
				|| ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void quickSearchFindsWhatMatchesItsWordsOnly() {
		search("双皮奶"); // restaurants first (商家)
		SearchResultsActivity shops = backend.next(SearchResultsActivity.class);
		ListView list = (ListView) shops.findViewById(R.id.searchListView);
		// Exactly one row: among the restaurants, only 容桂糖水铺 matches 双皮奶.
		assertEquals(1, list.getCount());
		assertTrue(Rows.texts(list).get(0).contains("容桂糖水铺"));
		assertTrue(Rows.click(list, "容桂糖水铺"));
		assertEquals("8", resId(started(NonMemberResHomeActivity.class)));

		// The first child of the type popup switches the search to dishes, as the dish results
		// below show.
		main.findViewById(R.id.home_linear_search_type).performClick();
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		search("水牛奶");
		SearchResultsActivity dishes = backend.next(SearchResultsActivity.class);
		list = (ListView) dishes.findViewById(R.id.searchListView);
		assertEquals(2, list.getCount());
		String rows = Rows.texts(list).toString();
		assertTrue(rows, rows.contains("双皮奶") && rows.contains("姜撞奶"));
		assertTrue(Rows.click(list, "姜撞奶"));
		assertEquals("姜撞奶", ((TextView) backend.next(FoodDetailActivity.class).findViewById(R.id.nameView)).getText().toString());

		search("火星菜");
		assertEquals("对不起，没有相关的搜索结果！", ShadowToast.getTextOfLatestToast());
		// Cleared so the empty-search toast below cannot be confused with the no-result toast
		// still held from before.
		ShadowToast.reset();
		search("");
		assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast());
		// Neither failed search started a screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
