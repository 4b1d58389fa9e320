/*
 * Browses and likes 探店 posts through the real MainActivity and its PryShopFragment, and checks the
 * likes counted in the backend rule's store. feed() builds the main screen, opens the 美食 tab and
 * polls until a given post shows. It sets the main field that fragment(), the tests and
 * PryShopNewTest read afterwards. Rows are found by post id in the list adapter and rendered fresh
 * through getView. back() passes a finished screen's result to the screen below it, which is how
 * the feed learns to reload.
 */
package cn.beltalia.tandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.beltalia.BackendRule;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.bean.PryShopBean;
import cn.beltalia.server.Row;
import cn.beltalia.server.Store;
import cn.beltalia.ui.MineFragment;
import cn.beltalia.ui.PhotoViewActivity;
import cn.beltalia.ui.PryShopDetailActivity;
import cn.beltalia.ui.PryShopFragment;

import com.lee.pullrefresh.PullToRefreshListView;

/**
 * Browse and like 探店 posts from the 美食 tab against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PryShopTest {

	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Null until feed() runs; every helper that touches the main screen needs feed() first.
	 */
	MainActivity main;

	/** Opens the 美食 tab (its 探店 page) and waits for the feed to show post tid. */
	ListView feed(String tid) {
		// setup() takes the activity through create, start and resume, so its tabs and fragments
		// exist.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_meishi).performClick();
		ListView list = ((PullToRefreshListView) fragment().getView().findViewById(R.id.refreshListView)).getRefreshableView();
		// Polls until the adapter holds post tid, because the list fills only after the rule's
		// wait.
		assertTrue(backend.waitFor(() -> row(list, tid) >= 0));
		// what the other tabs started on the way (the city choice) is left aside
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		return list;
	}

	PryShopFragment fragment() {
		// Searches the support fragments for the 探店 page and fails the test with an AssertionError
		// if none is attached.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof PryShopFragment) {
				return (PryShopFragment) f;
			}
		}
		throw new AssertionError("no 探店 page");
	}

	static int row(ListView list, String tid) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// The id is compared as text through String.valueOf, so "2" matches a post whose id is
			// 2. Items that are not post beans are skipped.
			if (a.getItem(i) instanceof PryShopBean.ListBean && tid.equals(String.valueOf(((PryShopBean.ListBean) a.getItem(i)).getId()))) {
				return i;
			}
		}
		// -1 means the post is not listed, which is why feed() waits for a result of 0 or more.
		return -1;
	}

	static View view(ListView list, String tid) {
		// Builds a new row view each call, so it shows the adapter's current data rather than a
		// view cached by the list.
		return list.getAdapter().getView(row(list, tid), null, list);
	}

	static String text(View v) {
		// Casts to TextView, so passing any other view fails with a ClassCastException.
		return ((TextView) v).getText().toString();
	}

	Row post(String tid) {
		return Store.find(backend.store().tandians, "id", tid);
	}

	@Test
	public void likeInTheFeedCountsOnce() {
		backend.signIn("13800000000");
		ListView list = feed("2");
		TextView like = (TextView) view(list, "2").findViewById(R.id.btn_like);
		// Before the tap, post 2 has 1 like and is not marked as liked by this user.
		assertEquals("1", text(like));
		assertFalse(like.isSelected());

		like.performClick();
		// The count changes only after the server answers, so the test polls for "2".
		assertTrue(backend.waitFor(() -> "2".equals(text(like))));
		assertTrue(like.isSelected());
		assertEquals(2, post("2").i("likes"));
		// The store counts the like and adds "1" to the post's likers.
		assertTrue(post("2").strings("likers").contains("1"));

		// liking again is refused in the app: no second request, the count stays
		like.performClick();
		assertEquals("已经赞了", ShadowToast.getTextOfLatestToast());
		Object before = list.getAdapter().getItem(row(list, "2"));
		// Reloads page 1. The item object changes when the reload lands, so the comparison below
		// is by reference.
		fragment().requestData(1);
		assertTrue(backend.waitFor(() -> list.getAdapter().getItem(row(list, "2")) != before));
		// After the reload, both the list and the store still show 2, so the second tap sent
		// nothing.
		assertEquals("2", text(view(list, "2").findViewById(R.id.btn_like)));
		assertEquals(2, post("2").i("likes"));
	}

	@Test
	public void likeInTheDetailAndSeeItsPhotos() {
		backend.signIn("13900000000");
		ListView list = feed("1");
		// Tapping the row content opens the post's detail screen.
		view(list, "1").findViewById(R.id.layout_content).performClick();
		PryShopDetailActivity detail = backend.next(PryShopDetailActivity.class);
		TextView like = (TextView) detail.findViewById(R.id.btn_like);
		// Post 1 starts at 3 likes for this account, and one tap makes 4.
		assertEquals("3", text(like));
		like.performClick();
		assertTrue(backend.waitFor(() -> "4".equals(text(like))));
		assertTrue(like.isSelected());
		assertEquals(4, post("1").i("likes"));
		like.performClick();
		assertEquals("已经赞了", ShadowToast.getTextOfLatestToast());

		ListView images = (ListView) detail.findViewById(R.id.listView);
		// Clicking picture index 1 opens the viewer on the second picture. Its caption reads
		// position, total and the picture's text.
		images.performItemClick(images.getAdapter().getView(1, null, images), 1, 0);
		PhotoViewActivity photos = backend.next(PhotoViewActivity.class);
		TextView caption = (TextView) photos.findViewById(R.id.tv_description);
		assertEquals("2/2  蘸料", text(caption));
		((ViewPager) photos.findViewById(R.id.viewPager)).setCurrentItem(0);
		assertEquals("1/2  鱼生", text(caption));

		// back in the feed, which reloads: the like made in the detail shows there
		detail.finish();
		back(main, detail);
		// The reloaded feed row shows the like made in the detail: 4 likes, marked as selected.
		assertTrue(backend.waitFor(() -> "4".equals(text(view(list, "1").findViewById(R.id.btn_like)))));
		assertTrue(view(list, "1").findViewById(R.id.btn_like).isSelected());
	}

	@Test
	public void likeAndPostNeedLogin() {
		// With no sign-in, likes and publishing are refused.
		ListView list = feed("1");
		view(list, "1").findViewById(R.id.btn_like).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Besides the toast, the like tap switches to the 我的 tab, found by its simple class name
		// as the tag.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getSimpleName()).isVisible());
		fragment().getView().findViewById(R.id.btn_newPryShop).performClick();
		// Tapping 发布 starts nothing. This check holds only because feed() already discarded the
		// earlier starts.
		assertNull(shadowOf(main).getNextStartedActivity());
		// The refused like never reached the store.
		assertEquals(3, post("1").i("likes"));
	}

	/** Hands a finished activity's result to the one that started it for a result, as a device does. */
	static void back(Activity below, Activity finished) {
		ShadowActivity.IntentForResult fr;
		// Skips every start-for-result of the screen below until it finds the one aimed at the
		// finished screen's class. If no such start remains, the call gives null and the loop
		// fails with a NullPointerException.
		do {
			fr = shadowOf(below).getNextStartedActivityForResult();
		} while (!fr.intent.getComponent().getClassName().equals(finished.getClass().getName()));
		// Delivers the finished screen's own result code and intent, as the device would when it
		// returns.
		shadowOf(below).receiveResult(fr.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}
}
