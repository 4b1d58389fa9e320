/*
 * Tests the dish list of the 美食 page and the dish detail screen. The @Before step writes
 * key_global_level, opens the page from the home screen and keeps the page view and its inner
 * ListView in fields. Every test and helper reads those fields. dishes reads names from freshly
 * built row views. pause advances the main looper past the app's repeat-tap guard, which each tap
 * on the detail screen needs after the previous one.
 */
package cn.beltalia.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.beltalia.BackendRule;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.ui.DishPicDetailActivity;
import cn.beltalia.ui.FoodDetailActivity;
import cn.beltalia.ui.FoodFragment;
import cn.beltalia.ui.OrderDishesActivity;
import cn.beltalia.util.PreferencesUtil;

import com.lee.pullrefresh.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
public class FoodTest {
	@Rule
	public BackendRule backend = new BackendRule();
	private View page;
	private ListView list;

	/** The 美食 page of the 美食 tab, reached through the home screen's 更多. */
	@Before
	public void openFood() {
		// Written before MainActivity is built, so the value is already in preferences when the
		// screens start.
		PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setValue("key_global_level", "2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_moreFood).performClick();
		// The fragment is looked up again on each poll because it only joins the fragment manager
		// after the click.
		backend.waitFor(() -> food(main) != null && food(main).isVisible());
		page = food(main).getView();
		list = ((PullToRefreshListView) page.findViewById(R.id.foodListView)).getRefreshableView();
	}

	/**
	 * Returns the first FoodFragment among the attached fragments, or null while none has been
	 * added.
	 */
	private static FoodFragment food(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FoodFragment) {
				return (FoodFragment) f;
			}
		}
		return null;
	}

	private List<String> dishes() {
		List<String> out = new ArrayList<String>();
		// Counts from position 0 and leaves out only footers, so this list is read as having no
		// header rows.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			out.add(((TextView) Rows.row(list, i).findViewById(R.id.nameView)).getText().toString());
		}
		return out;
	}

	private static void pause() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // past the double-click guard
	}

	@Test
	public void browsesDishesByPriceAndTasteAndPages() {
		// The first page holds 10 dishes; the load-more footer then adds 4, giving 14.
		assertTrue(backend.waitFor(() -> dishes().size() == 10));
		assertEquals(Arrays.asList("清蒸东星斑", "姜撞奶", "双皮奶"), dishes().subList(0, 3));
		Rows.row(list, list.getCount() - 1).performClick(); // 加载更多
		assertTrue(backend.waitFor(() -> dishes().size() == 14));
		assertEquals("西冷牛排", dishes().get(13));

		((CompoundButton) page.findViewById(R.id.typeMenuButton)).setChecked(true);
		assertTrue(backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(Rows.click((android.widget.AdapterView<?>) menu.findViewById(R.id.menuGridView), "香辣"));
		assertTrue(backend.waitFor(() -> dishes().equals(Arrays.asList("鸳鸯锅底", "椒盐濑尿虾"))));
		assertEquals("2", PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).getValue("key_food_type_id", ""));
	}

	@Test
	public void dishDetailSwipesOnToTheNextPageAndShowsPictures() {
		assertTrue(backend.waitFor(() -> dishes().size() == 10));
		// The tap happens once 10 dishes are listed, so the detail screen starts from the end of
		// the first page.
		assertTrue(Rows.click(list, "顺德鱼生")); // the last dish of page 1
		FoodDetailActivity detail = backend.next(FoodDetailActivity.class);
		TextView name = (TextView) detail.findViewById(R.id.nameView);
		assertEquals("顺德鱼生", name.getText().toString());
		pause();
		// Next from the last dish of page 1 has to fetch page 2, so the new name is polled for.
		detail.findViewById(R.id.nextButton).performClick();
		assertTrue(backend.waitFor(() -> "均安蒸猪".equals(name.getText().toString())));
		assertEquals("0/0", pictures(detail)); // it has none
		assertEquals("没有更多图片!", ShadowToast.getTextOfLatestToast());
		pause();
		// Not waited for: going back to the dish before must change the name at once.
		detail.findViewById(R.id.lastButton).performClick();
		assertEquals("顺德鱼生", name.getText().toString());
		assertEquals("1/2", pictures(detail));

		pause();
		((ViewGroup) detail.findViewById(R.id.nextButton).getParent()).getChildAt(2).performClick(); // 看菜单
		assertEquals("1", HomeTest.started(OrderDishesActivity.class).getStringExtra("restaurantID"));

		// on to the last dish, which shows; one more says there is none
		for (int i = 0; i < 4; i++) {
			pause();
			detail.findViewById(R.id.nextButton).performClick();
		}
		assertEquals("西冷牛排", name.getText().toString());
		pause();
		detail.findViewById(R.id.nextButton).performClick();
		assertEquals("已经是最后一个美食了.", ShadowToast.getTextOfLatestToast());
		assertEquals("西冷牛排", name.getText().toString());
	}

	/** Taps the dish's picture and returns the picture screen's counter. */
	private String pictures(FoodDetailActivity detail) {
		// Paused first because the tap before this one on the detail screen may still be inside
		// the guard window.
		pause();
		Rows.tap(detail.findViewById(R.id.linear_imgaes));
		DishPicDetailActivity pictures = backend.next(DishPicDetailActivity.class);
		TextView count = (TextView) pictures.findViewById(R.id.countView);
		// The counter is filled in after the pictures load; the wait is not asserted, and the
		// caller compares the returned text.
		backend.waitFor(() -> count.getText().toString().contains("/"));
		return count.getText().toString();
	}
}
