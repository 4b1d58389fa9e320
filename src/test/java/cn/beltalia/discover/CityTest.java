/*
 * Walks the region picker that MainActivity opens on first run: a chain of CityActivity screens,
 * each started from the one before. Robolectric does not deliver activity results by itself, so
 * settle passes each finished picker's result back down the chain. The test then checks the chosen
 * region in preferences, in CityDBHelper and on the city button. It also checks that the
 * restaurant list follows the region, both on first run and after a later change to the whole
 * city.
 */
package cn.beltalia.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import cn.beltalia.BackendRule;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.db.CityDBHelper;
import cn.beltalia.ui.CityActivity;
import cn.beltalia.util.PreferencesUtil;

import com.lee.pullrefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityTest {
	@Rule
	public BackendRule backend = new BackendRule();

	/** Taps a region in the picker and opens the picker it starts. */
	private CityActivity pick(CityActivity picker, String name) {
		ListView list = (ListView) picker.findViewById(R.id.cityListView);
		// Rows.click is retried inside waitFor until the region's row has loaded and been tapped;
		// the name serves as the failure message.
		assertTrue(name, backend.waitFor(() -> Rows.click(list, name)));
		return backend.next(CityActivity.class);
	}

	/** Hands each finished picker's result to the one below it, as a device does. */
	private void settle(CityActivity... chain) {
		// Runs from the deepest picker upward, so each result reaches its parent before that
		// parent is waited on and reports to its own parent.
		for (int i = chain.length - 1; i > 0; i--) {
			backend.waitFor(chain[i]::isFinishing);
			// The finished picker's intent is handed back as the result data, together with the
			// result code it set.
			shadowOf(chain[i - 1]).receiveResult(chain[i].getIntent(), shadowOf(chain[i]).getResultCode(), null);
		}
	}

	@Test
	public void firstRunAsksForTheCityAndTheListsFollowIt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CityActivity provinces = backend.next(CityActivity.class);
		// Back on the first-run picker does not close it, so a region must be chosen.
		provinces.onBackPressed();
		assertFalse(provinces.isFinishing());
		CityActivity cities = pick(provinces, "广东省");
		CityActivity districts = pick(cities, "佛山");
		// Tapping the district starts one more CityActivity, which becomes the deepest link of the
		// chain settled here.
		settle(provinces, cities, districts, pick(districts, "顺德区"));
		assertTrue(provinces.isFinishing());
		PreferencesUtil prefs = PreferencesUtil.getInstance(main);
		// City and district ids are kept under separate keys; choosing 全市 later clears only the
		// district one.
		assertEquals("4406", prefs.getValue("key_global_city_id", ""));
		assertEquals("440606", prefs.getValue("key_restaurant_area_dis", ""));
		assertEquals("440606", new CityDBHelper(main).selectOwn().getRegion_id());
		assertTrue(backend.waitFor(() -> ((TextView) main.findViewById(R.id.cityButton)).getText().toString().contains("顺德区")));

		main.findViewById(R.id.tab_restaurant).performClick();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.mainListView)).getRefreshableView();
		assertTrue(backend.waitFor(() -> Rows.texts(list).size() == 4));
		assertTrue(Rows.texts(list).get(1).contains("顺德人家"));
		assertTrue(Rows.texts(list).get(2).contains("容桂糖水铺"));

		// later the city button (from cache this time) changes it: the whole city, and the list follows
		main.findViewById(R.id.cityButton).performClick();
		provinces = backend.next(CityActivity.class);
		cities = pick(provinces, "广东省");
		districts = pick(cities, "佛山");
		settle(provinces, cities, districts, pick(districts, "全市"));
		// The default "x" proves the key is present with an empty value rather than missing.
		assertEquals("", prefs.getValue("key_restaurant_area_dis", "x"));
		assertTrue(backend.waitFor(() -> "共有6家餐馆".equals(((TextView) main.findViewById(R.id.totalView)).getText().toString())));
	}
}
