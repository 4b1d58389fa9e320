/*
 * Robolectric tests that drive the app's screens against the BackendRule server and check the data
 * it served. Requests finish asynchronously, so each check polls through backend.waitFor and
 * asserts its boolean result. The helpers locate fragment views: tab by fragment tag, child by
 * fragment type, and list unwraps a pull-to-refresh list. The tests cover the guide screen's first
 * and second start, what each main tab shows before and after a login, and the four ways a tab can
 * be chosen: radio button, launch extra, setCurrentTabByTag and broadcast.
 */
package cn.beltalia.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.beltalia.BackendRule;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.discover.Rows;
import cn.beltalia.imageviewpaper.ImageCycleView;
import cn.beltalia.server.Row;
import cn.beltalia.ui.FoodFragment;
import cn.beltalia.ui.MineFragment;
import cn.beltalia.ui.OrdersFragment;
import cn.beltalia.ui.PryShopFragment;
import cn.beltalia.ui.SubjectFragment;
import cn.beltalia.ui.newUI.NewGuideActivity;
import cn.beltalia.util.PreferencesUtil;

import com.lee.pullrefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Tabs are looked up by the fragment class's simple name used as tag; null means that fragment
	 * is missing or not the visible tab.
	 */
	private static View tab(MainActivity main, Class<?> cls) {
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName());
		return f != null && f.isVisible() ? f.getView() : null;
	}

	private static View child(MainActivity main, Class<?> cls) {
		// Only fragments held by the activity's own manager are searched; the first visible
		// instance of the class wins.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f) && f.isVisible()) {
				return f.getView();
			}
		}
		return null;
	}

	private static ListView list(View page, int id) {
		// The id must point at a PullToRefreshListView; the ListView it wraps is what holds the
		// rows.
		return ((PullToRefreshListView) page.findViewById(id)).getRefreshableView();
	}

	@Test
	public void splashOpensTheMainScreenAndCountsTheInstallOnce() {
		// setup takes the activity through create, start and resume, so the guide's views are laid
		// out.
		NewGuideActivity guide = Robolectric.buildActivity(NewGuideActivity.class).setup().get();
		View enter = guide.findViewById(R.id.btn_close_guide);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertTrue(guide.isFinishing());
		backend.next(MainActivity.class);
		// The first click on the enter button must record exactly one log row on the server.
		assertTrue(backend.waitFor(() -> backend.store().logs.size() == 1));
		Row log = backend.store().logs.get(0);
		// Joining the three fields into one string lets a single assert report all of them when it
		// fails.
		assertEquals("statistics install Android", log.s("kind") + " " + log.s("remark") + " " + log.s("phoneSystem"));

		// the next start: no button, the main screen after a second, nothing counted
		NewGuideActivity again = Robolectric.buildActivity(NewGuideActivity.class).setup().get();
		// The second start runs after the first start's click in the same test, and it expects the
		// enter button to be hidden this time.
		assertEquals(View.GONE, again.findViewById(R.id.btn_close_guide).getVisibility());
		assertTrue(backend.waitFor(again::isFinishing));
		backend.next(MainActivity.class);
		// The count stays at 1, so the second start records nothing.
		assertEquals(1, backend.store().logs.size());
	}

	@Test
	public void eachTabShowsWhatTheStandInServed() {
		// The level is stored before MainActivity is built, so the value is already there when the
		// activity starts.
		PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setValue("key_global_level", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// ImageCycleView's first child is the banner's ViewPager.
		ViewPager banner = (ViewPager) ((ImageCycleView) main.findViewById(R.id.ad_view)).getChildAt(0);
		// The adapter is null until the banner data arrives, so both conditions are checked
		// together; three pages are expected.
		assertTrue(backend.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3));
		assertTrue(backend.waitFor(() -> "顺德人家".equals(((TextView) main.findViewById(R.id.recomResNameView)).getText().toString())));
		GridView food = (GridView) main.findViewById(R.id.foodGridView);
		// The home screen's food grid is expected to show four items.
		assertTrue(backend.waitFor(() -> food.getCount() == 4));

		main.findViewById(R.id.tab_restaurant).performClick();
		// The restaurant tab's total line must read the count the server returned.
		assertTrue(backend.waitFor(() -> "共有8家餐馆".equals(((TextView) main.findViewById(R.id.totalView)).getText().toString())));

		main.findViewById(R.id.tab_meishi).performClick();
		// The fragment may not exist yet, so it is looked up again on every poll before its rows
		// are read.
		assertTrue(backend.waitFor(() -> child(main, PryShopFragment.class) != null
				&& Rows.texts(list(child(main, PryShopFragment.class), R.id.refreshListView)).toString().contains("一口一只虾")));
		// The menu button in the shop page is expected to bring up FoodFragment with its dish
		// list.
		child(main, PryShopFragment.class).findViewById(R.id.btn_product_menu).performClick();
		assertTrue(backend.waitFor(() -> child(main, FoodFragment.class) != null
				&& Rows.texts(list(child(main, FoodFragment.class), R.id.foodListView)).toString().contains("清蒸东星斑")));

		main.findViewById(R.id.tab_subject).performClick();
		ListView subjects = (ListView) tab(main, SubjectFragment.class).findViewById(R.id.subjectListView);
		assertEquals(1, subjects.getCount()); // the fixed column only
		assertEquals("行业资讯", Rows.text(Rows.row(subjects, 0)).trim());

		main.findViewById(R.id.tab_mine).performClick();
		// The result is not asserted; the wait only gives the login form time to appear before its
		// fields are filled.
		backend.waitFor(() -> main.findViewById(R.id.phoneEdit) != null);
		((TextView) main.findViewById(R.id.phoneEdit)).setText("13800000000");
		((TextView) main.findViewById(R.id.passwordEdit)).setText("123456");
		backend.settle();
		// After the login, the subject tab is opened again.
		main.findViewById(R.id.loginButton).performClick();
		main.findViewById(R.id.tab_subject).performClick();
		// The same ListView found before the login is read again, so the subject tab's view must
		// survive the tab switches.
		assertTrue(backend.waitFor(() -> Rows.texts(subjects).toString().contains("夏日消暑糖水推荐")));
	}

	@Test
	public void tabsSwitchByButtonTagExtraAndBroadcast() {
		PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setValue("key_global_level", "1");
		// The current_tab extra holds a fragment's simple name and selects the tab the activity
		// opens on.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("current_tab", SubjectFragment.class.getSimpleName())).setup().get();
		assertTrue(((RadioButton) main.findViewById(R.id.tab_subject)).isChecked());
		assertTrue(backend.waitFor(() -> tab(main, SubjectFragment.class) != null));
		// Switching by tag must also check the matching radio button.
		main.setCurrentTabByTag(MineFragment.class.getSimpleName());
		assertTrue(((RadioButton) main.findViewById(R.id.tab_mine)).isChecked());
		// Only one tab fragment may be visible at a time, so the subject tab must be gone.
		assertTrue(backend.waitFor(() -> tab(main, MineFragment.class) != null && tab(main, SubjectFragment.class) == null));
		// The broadcast's change_tag extra switches tabs without a button, and the previously
		// checked button is expected to lose its check.
		main.sendBroadcast(new Intent("cn.beltalia.main.changeCurTag.action").putExtra("change_tag", OrdersFragment.class.getSimpleName()));
		assertTrue(backend.waitFor(() -> tab(main, OrdersFragment.class) != null));
		assertFalse(((RadioButton) main.findViewById(R.id.tab_mine)).isChecked());
		main.findViewById(R.id.tab_home).performClick();
		// Going back home removes the orders fragment and shows the home page's recommendation
		// line again.
		assertTrue(backend.waitFor(() -> tab(main, OrdersFragment.class) == null && main.findViewById(R.id.recomResNameView).isShown()));
	}
}
