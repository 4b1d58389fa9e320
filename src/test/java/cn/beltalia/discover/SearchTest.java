/*
 * Robolectric tests of the search screens, run against BackendRule with the city set by
 * Rows.cityChosen. One test searches restaurants by district, then town, then keyword, and also
 * tries an empty keyword. The other searches dishes of the chosen city from the food fragment.
 * choose, results and shown chain together: pick a region from the dialog, press a button, take
 * the started SearchResultsActivity from the backend, and flatten its rows into one string for
 * contains checks.
 */
package cn.beltalia.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.beltalia.BackendRule;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.ui.FoodDetailActivity;
import cn.beltalia.ui.FoodFragment;
import cn.beltalia.ui.SearchFoodActivity;
import cn.beltalia.ui.SearchRestaurantActivity;
import cn.beltalia.ui.SearchResultsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Rule
	public BackendRule backend = new BackendRule();
	private MainActivity main;

	@Before
	public void cityChosen() {
		// Seeding comes first because setup() runs the activity through resume at once, and the
		// activity must find the city already chosen.
		Rows.cityChosen();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps the region field and picks an entry of the list dialog it opens. */
	private void choose(View field, String name) {
		// The previous dialog is kept so the wait below passes only for a newly opened one; a
		// stale dialog holding the list would match at once.
		Dialog before = ShadowDialog.getLatestDialog();
		field.performClick();
		assertTrue(backend.waitFor(() -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().findViewById(R.id.lv_street) != null));
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_street);
		// The entry must be present. The field must then show exactly that name, which proves the
		// dialog wrote the choice back.
		assertTrue(Rows.click(list, name));
		assertEquals(name, ((TextView) field).getText().toString());
	}

	private SearchResultsActivity results(View button) {
		button.performClick();
		// This wait's result is not asserted; the result activity is then taken with backend.next.
		backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return backend.next(SearchResultsActivity.class);
	}

	private static String shown(SearchResultsActivity results) {
		// List.toString gives "[a, b, …]", one string used both for the contains checks and as the
		// assertion message.
		return Rows.texts((ListView) results.findViewById(R.id.searchListView)).toString();
	}

	@Test
	public void searchesRestaurantsWithinADistrictOrTown() {
		// The restaurant tab's search button leads to SearchRestaurantActivity.
		main.findViewById(R.id.tab_restaurant).performClick();
		main.findViewById(R.id.searchButton).performClick();
		SearchRestaurantActivity search = backend.next(SearchRestaurantActivity.class);
		choose(search.findViewById(R.id.tv_area), "禅城区");
		String all = shown(results(search.findViewById(R.id.filterButton)));
		// Every restaurant of the district is listed, and one outside it is not.
		assertTrue(all, all.contains("祖庙老字号茶楼") && all.contains("川湘辣妹子") && !all.contains("南海渔港"));
		// Choosing a town narrows the same search, so a restaurant of the district outside that
		// town drops out.
		choose(search.findViewById(R.id.tv_town), "石湾镇街道");
		all = shown(results(search.findViewById(R.id.filterButton)));
		assertTrue(all, all.contains("川湘辣妹子") && !all.contains("祖庙老字号茶楼"));

		((TextView) search.findViewById(R.id.searchEdit)).setText("茶楼");
		// With the district and town still chosen, a keyword that matches nothing leads to a
		// results screen showing its failure view.
		SearchResultsActivity none = results(search.findViewById(R.id.searchButton));
		assertEquals(View.VISIBLE, none.findViewById(R.id.failView).getVisibility());
		((TextView) search.findViewById(R.id.searchEdit)).setText("");
		// An empty keyword only raises a toast. It is read with no wait, so it is shown within the
		// click itself.
		search.findViewById(R.id.searchButton).performClick();
		assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast());
	}

	private FoodFragment food() {
		// Looks through the fragments the support manager holds; returns null until a FoodFragment
		// has been added.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FoodFragment) {
				return (FoodFragment) f;
			}
		}
		return null;
	}

	@Test
	public void searchesDishesOfTheChosenCity() {
		main.findViewById(R.id.tab_meishi).performClick();
		main.findViewById(R.id.btn_product_menu).performClick();
		// The fragment is looked up again on each poll, because it may appear only after the menu
		// click.
		backend.waitFor(() -> food() != null && food().isVisible());
		food().getView().findViewById(R.id.searchButton).performClick();
		SearchFoodActivity search = backend.next(SearchFoodActivity.class);
		((TextView) search.findViewById(R.id.searchFoodEdit)).setText("牛肉"); // 西冷牛排 is in 广州
		// Only one dish in the chosen city matches the keyword, as the row count below confirms.
		SearchResultsActivity found = results(search.findViewById(R.id.searchButton));
		ListView list = (ListView) found.findViewById(R.id.searchListView);
		assertEquals(1, list.getCount());
		// Clicking the row opens the dish detail, whose name must equal the row's.
		assertTrue(Rows.click(list, "鲜切肥牛"));
		assertEquals("鲜切肥牛", ((TextView) backend.next(FoodDetailActivity.class).findViewById(R.id.nameView)).getText().toString());
	}
}
