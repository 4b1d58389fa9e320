/*
 * Tests the restaurant tab's list: the category, sort, filter and area menus above it,
 * location-based order, paging and pull-to-refresh. open builds MainActivity, switches to the tab
 * and keeps the list in a field. shows polls until names returns exactly the given order. menu
 * checks a menu button and waits for a popup other than the last one, so reopening the same menu
 * still returns its new content. locate feeds a position into Robolectric's LocationManager, which
 * is where the nearby sort and the home shortcut get a location.
 */
package cn.beltalia.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.beltalia.BackendRule;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.server.Row;

import com.lee.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RestaurantsTest {
	@Rule
	public BackendRule backend = new BackendRule();
	private MainActivity main;
	private ListView list;

	@Before
	public void cityChosen() {
		// Unlike HomeTest, MainActivity is built later in open, after any store changes a test
		// makes first (see pagingLoadsTheNextPageAndPullingRefreshes).
		Rows.cityChosen();
	}

	private void open() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_restaurant).performClick();
		list = ((PullToRefreshListView) main.findViewById(R.id.mainListView)).getRefreshableView();
	}

	private boolean shows(String... names) {
		// Compares with equals, so a test fails on a wrong order as well as on a wrong set of
		// names.
		return backend.waitFor(() -> names(list).equals(java.util.Arrays.asList(names)));
	}

	/** The restaurant names in list order. */
	static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		// Skips header rows at the start and the load-more footer at the end.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			out.add(((TextView) Rows.row(list, i).findViewById(R.id.nameView)).getText().toString());
		}
		return out;
	}

	/** Opens one of the menus above the list and returns its popup's content. */
	private View menu(int button) {
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((CompoundButton) main.findViewById(button)).setChecked(true);
		assertTrue(backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private void locate(double lat, double lng) {
		// The fix is made for the network provider; simulateLocation hands it to that
		// LocationManager's listeners.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
	}

	@Test
	public void categoryAndSortChangeWhichRestaurantsShowAndInWhatOrder() {
		open();
		assertTrue(shows("顺德人家", "祖庙老字号茶楼", "南海渔港", "川湘辣妹子", "德记火锅", "容桂糖水铺"));
		View types = menu(R.id.typeMenuButton);
		AdapterView<?> grid = (AdapterView<?>) types.findViewById(R.id.menuGridView);
		assertTrue(backend.waitFor(() -> Rows.click(grid, "茶餐厅")));
		assertTrue(shows("祖庙老字号茶楼", "容桂糖水铺"));

		locate(22.77, 113.27); // in 容桂
		menu(R.id.sortMenuButton).findViewById(R.id.res_sort_type_around).performClick();
		// The around sort puts the nearest first, so 容桂糖水铺 moves ahead, and the second row's text
		// then carries a distance in m.
		assertTrue(shows("容桂糖水铺", "祖庙老字号茶楼"));
		assertTrue(Rows.text(Rows.row(list, 1)).contains("m"));
	}

	@Test
	public void nearbyFromHomeListsTheClosestFirst() {
		open();
		// A refresh asked for while the first load runs is dropped, as a pull would be.
		assertTrue(shows("顺德人家", "祖庙老字号茶楼", "南海渔港", "川湘辣妹子", "德记火锅", "容桂糖水铺"));
		main.findViewById(R.id.tab_home).performClick();
		main.findViewById(R.id.home_go_res).performClick();
		// Without a location the home shortcut only shows a toast and the list keeps its order.
		backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("获取用户定位失败,请先检测是否打开gps功能！", ShadowToast.getTextOfLatestToast());
		locate(23.04, 113.16); // 南海大道
		main.findViewById(R.id.tab_home).performClick();
		main.findViewById(R.id.home_go_res).performClick();
		// With a fix given, the same shortcut reorders the list by distance, 南海渔港 first.
		assertTrue(shows("南海渔港", "祖庙老字号茶楼", "川湘辣妹子", "德记火锅", "顺德人家", "容桂糖水铺"));
	}

	@Test
	public void cardTagAndAreaFilters() {
		open();
		assertTrue(shows("顺德人家", "祖庙老字号茶楼", "南海渔港", "川湘辣妹子", "德记火锅", "容桂糖水铺"));
		// The card filter keeps two restaurants, the 早茶 tag narrows them to one, and the all entry
		// resets both.
		menu(R.id.filterMenuButton).findViewById(R.id.linear_res_filter_vipcard).performClick();
		assertTrue(shows("顺德人家", "祖庙老字号茶楼"));
		// Each menu call reopens the filter popup and returns its current content.
		ListView tags = (ListView) menu(R.id.filterMenuButton).findViewById(R.id.resTagList);
		assertTrue(backend.waitFor(() -> Rows.click(tags, "早茶")));
		assertTrue(shows("祖庙老字号茶楼"));
		menu(R.id.filterMenuButton).findViewById(R.id.linear_res_filter_all).performClick();
		assertTrue(shows("顺德人家", "祖庙老字号茶楼", "南海渔港", "川湘辣妹子", "德记火锅", "容桂糖水铺"));

		View area = menu(R.id.areaMenuButton);
		ListView districts = (ListView) area.findViewById(R.id.distrintMenuList);
		// Towns load after a district is picked, so each click is retried until its row exists.
		assertTrue(backend.waitFor(() -> Rows.click(districts, "南海区")));
		ListView towns = (ListView) area.findViewById(R.id.townMenuList);
		assertTrue(backend.waitFor(() -> Rows.click(towns, "大沥镇")));
		assertTrue(shows("德记火锅"));
	}

	@Test
	public void pagingLoadsTheNextPageAndPullingRefreshes() {
		// Twelve copies of restaurant 3 with ids 100 to 111 and names 分店0 to 分店11, giving 18 with
		// the six already listed.
		for (int i = 0; i < 12; i++) {
			Row r = new Row();
			r.putAll(backend.store().restaurant("3"));
			backend.store().restaurants.add(r.with("res_id", String.valueOf(100 + i)).with("res_name", "分店" + i));
		}
		open();
		TextView total = (TextView) main.findViewById(R.id.totalView);
		assertTrue(backend.waitFor(() -> names(list).size() == 10));
		// The total counts all 18 while the first page shows 10.
		assertEquals("共有18家餐馆", total.getText().toString());
		// The last list position is the load-more footer; the same view's text changes once the
		// last page is in.
		View more = Rows.row(list, list.getCount() - 1);
		assertEquals("加载更多", Rows.text(more).trim());
		more.performClick();
		assertTrue(backend.waitFor(() -> names(list).size() == 18));
		// The added restaurants come after the others, so 分店11 ends at position 17.
		assertEquals("分店11", names(list).get(17));
		assertEquals("没有更多数据了", Rows.text(more).trim());

		// Removing the first stored restaurant and pulling reloads from page one: 17 in total, 10
		// shown, 祖庙老字号茶楼 first.
		backend.store().restaurants.remove(0);
		Rows.pull(main.findViewById(R.id.mainListView));
		assertTrue(backend.waitFor(() -> "共有17家餐馆".equals(total.getText().toString())));
		assertEquals(10, names(list).size());
		assertEquals("祖庙老字号茶楼", names(list).get(0));
	}
}
