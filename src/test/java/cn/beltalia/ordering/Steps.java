/*
 * Shared navigation for the ordering tests, done with real clicks as a user would. Each path
 * starts a fresh MainActivity, taps tabs and rows, and takes the next screen from backend.next. It
 * then waits with backend.waitFor until that screen shows loaded data. menu builds on restaurant,
 * which builds on open; history takes its own route through the Mine tab. The cart lives in static
 * Price state, so emptyCart after each test keeps one test's dishes from carrying into the next.
 */
package cn.beltalia.ordering;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.robolectric.Robolectric;

import cn.beltalia.BackendRule;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.bean.DishRecord;
import cn.beltalia.bean.RestaurantInfo;
import cn.beltalia.ui.DishesListActivity;
import cn.beltalia.ui.DishesRecordActivity;
import cn.beltalia.ui.OrderDishesActivity;
import cn.beltalia.ui.OrderDishesModeActivity;
import cn.beltalia.ui.RestaurantHomeActivity;
import cn.beltalia.util.Price;

import com.lee.pullrefresh.PullToRefreshListView;

/** What a user does on the way to the ordering jobs; the backend stand-in and the cart emptied after each test. */
abstract class Steps {

	/**
	 * JUnit applies a rule only from a public field, and this one reaches every subclass test.
	 */
	@Rule
	public BackendRule backend = new BackendRule();

	@After
	public void emptyCart() {
		// the cart is process-wide (static), as in the app
		Price.clear();
		// Both static stores are emptied, so every test starts with nothing counted.
		Price.PriceCountTempArray.clear();
	}

	/** Main screen → Restaurants tab → the restaurant's row → its home, loaded. */
	RestaurantHomeActivity restaurant(String resId) {
		RestaurantHomeActivity home = open(resId, RestaurantHomeActivity.class);
		// The title starts with 分店 only once the branch count has been filled in, so the returned
		// home has loaded and not just started.
		assertTrue(backend.waitFor(() -> text(home, R.id.titleView).startsWith("分店")));
		return home;
	}

	<T extends Activity> T open(String resId, Class<T> home) {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// tabs can be clicked at once.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_restaurant).performClick();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.mainListView)).getRefreshableView();
		// The list fills asynchronously and row returns -1 until the entry arrives, so the click
		// waits for it.
		assertTrue(backend.waitFor(() -> row(list, resId) >= 0));
		clickRow(list, row(list, resId));
		// backend.next returns the activity the click started, typed as the caller asks.
		return backend.next(home);
	}

	/** The restaurant's menu, through 点菜 and the mode screen (开始点菜 or 只看菜单). */
	OrderDishesActivity menu(String resId, int mode) {
		RestaurantHomeActivity home = restaurant(resId);
		byText(home, "点菜").performClick();
		// mode is a view id on the mode screen; clicking it picks how the menu opens.
		backend.next(OrderDishesModeActivity.class).findViewById(mode).performClick();
		OrderDishesActivity menu = backend.next(OrderDishesActivity.class);
		// Footers alone are not dishes: with one footer, a count of 1 still means an empty menu,
		// and a count of 2 means one dish.
		assertTrue(backend.waitFor(() -> dishes(menu).getAdapter() != null
				&& dishes(menu).getAdapter().getCount() > dishes(menu).getFooterViewsCount()));
		return menu;
	}

	static ListView dishes(Activity menu) {
		return ((PullToRefreshListView) menu.findViewById(R.id.rightList)).getRefreshableView();
	}

	/**
	 * Rows that are not RestaurantInfo, such as headers, fail the instanceof test and are skipped.
	 */
	static int row(ListView list, String resId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof RestaurantInfo && resId.equals(((RestaurantInfo) o).getRes_id())) {
				return i;
			}
		}
		return -1;
	}

	static View rowView(ListView list, int position) {
		// A fresh row view is built with no recycled view, so a row can be clicked whether or not
		// the list has laid it out.
		return list.getAdapter().getView(position, null, list);
	}

	static void clickRow(ListView list, int position) {
		// Position is passed as the id too, so a listener that reads the id sees the position.
		list.performItemClick(rowView(list, position), position, position);
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	static String text(View v) {
		// A view that is not a TextView throws ClassCastException here.
		return ((TextView) v).getText().toString();
	}

	/** The first view whose text is the label (buttons without ids). */
	static View byText(Activity a, String label) {
		return byText(a.getWindow().getDecorView(), label);
	}

	/**
	 * Depth-first, parent before children, returning the first match, or null when nothing under
	 * root matches.
	 */
	static View byText(View root, String label) {
		if (root instanceof TextView && label.equals(text(root))) {
			return root;
		}
		// The instanceof test in the loop condition ends leaves at once, with no separate branch.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = byText(((ViewGroup) root).getChildAt(i), label);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** 我的 → 点菜记录 → the row of an order → its dishes, loaded. */
	DishesListActivity history(String orderId) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_mine).performClick();
		// The Mine tab's order entry exists only after that tab is shown, so it is waited for
		// before the click.
		assertTrue(backend.waitFor(() -> main.findViewById(R.id.mine_dish_order_linear) != null));
		main.findViewById(R.id.mine_dish_order_linear).performClick();
		ListView records = (ListView) backend.next(DishesRecordActivity.class).findViewById(R.id.dishRecordListView);
		assertTrue(backend.waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() > 0));
		// Every row with a matching order id is clicked; the loop does not stop at the first one.
		for (int i = 0; i < records.getAdapter().getCount(); i++) {
			if (orderId.equals(((DishRecord) records.getAdapter().getItem(i)).getOrderId())) {
				clickRow(records, i);
			}
		}
		DishesListActivity list = backend.next(DishesListActivity.class);
		// The total line starts with 合计 only after the order's dishes have loaded.
		assertTrue(backend.waitFor(() -> text(list, R.id.review_total).startsWith("合计")));
		return list;
	}
}
