/*
 * Robolectric tests that drive the restaurant screens through real clicks from the Restaurants
 * tab. open builds MainActivity, waits for the restaurant's row, clicks it and takes the started
 * screen from the backend rule. The static helpers find rows, unwrap adapters, read text
 * (including an AutoTextView's current child) and search view trees by label. Each test then
 * checks text, started intents, toasts, dialogs, popups or the backend store. The main field keeps
 * the main screen of the last open, so a test can go back to its list or buttons after leaving it.
 */
package cn.beltalia.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

import cn.beltalia.BackendRule;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.bean.NewsBean;
import cn.beltalia.bean.RestaurantInfo;
import cn.beltalia.bean.SubbranchDetail;
import cn.beltalia.ui.BusinessAlbumDetailActivity;
import cn.beltalia.ui.BusinessDetailFragmentTabs;
import cn.beltalia.ui.MineLoginActvity;
import cn.beltalia.ui.NewsDetail2Activity;
import cn.beltalia.ui.NonMemberResHomeActivity;
import cn.beltalia.ui.RestaurantHomeActivity;
import cn.beltalia.ui.SubbranchActivity;
import cn.beltalia.ui.SubbranchDetailActivity;
import cn.beltalia.ui.VideoListActivity;
import cn.beltalia.ui.WebPageActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.beltalia.baidu.map.BaiduMapLocation;
import com.example.animtextview.AutoTextView;
import com.lee.pullrefresh.PullToRefreshListView;

/**
 * A restaurant: its home page, details, branches, call, map, videos, news, invited
 * site and favourites, each from the Restaurants tab against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RestaurantHomeTest {

	/**
	 * Public, so JUnit applies the rule around every test.
	 */
	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Set by open and by the tests that build the main screen themselves;
	 * collectingAndFavouritesNeedALogin uses the value open left.
	 */
	MainActivity main;

	/** Opens the Restaurants tab and taps the row of a restaurant, as a user does. */
	<T extends Activity> T open(String resId, Class<T> home) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_restaurant).performClick();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.mainListView)).getRefreshableView();
		// row returns -1 until the list has loaded this restaurant, so the click waits for a real
		// position.
		assertTrue(backend.waitFor(() -> row(list, resId) >= 0));
		click(list, row(list, resId));
		return backend.next(home);
	}

	static int row(ListView list, String resId) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Non-restaurant rows, such as headers, fail the instanceof test; a missing id falls
			// through to -1.
			if (a.getItem(i) instanceof RestaurantInfo && resId.equals(((RestaurantInfo) a.getItem(i)).getRes_id())) {
				return i;
			}
		}
		return -1;
	}

	/** The list's own adapter, without header and footer rows. */
	static ListAdapter items(View list) {
		// Takes either the pull-to-refresh wrapper, whose inner list comes from
		// getRefreshableView, or a plain ListView.
		ListAdapter a = ((ListView) (list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : list)).getAdapter();
		// Unwrapping drops header and footer rows: one album plus a footer counts 1 here, not 2.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static void click(ListView list, int position) {
		// A fresh row view is built for the click, and the id passed is the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static String text(Activity a, int id) {
		View v = a.findViewById(id);
		// An AutoTextView swaps between child views, so its text is read from the child showing
		// now; other views must be TextViews.
		return ((TextView) (v instanceof AutoTextView ? ((AutoTextView) v).getCurrentView() : v)).getText().toString();
	}

	/** The first view under root whose text is the given label (buttons without ids). */
	static View byText(View root, String label) {
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
			return root;
		}
		// Leaves skip the loop; the first match found depth-first wins, and no match gives null.
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = byText(((ViewGroup) root).getChildAt(i), label);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	@Test
	public void memberHomeShowsItsOwnRestaurant() {
		RestaurantHomeActivity home = open("1", RestaurantHomeActivity.class);
		// The branch-count title appears only after the backend answers, so it marks the page as
		// loaded.
		assertTrue(backend.waitFor(() -> text(home, R.id.titleView).equals("分店2家")));
		assertEquals("顺德人家", text(home, R.id.nameView));
		assertEquals("地址：佛山市顺德区大良街道清晖路88号", text(home, R.id.addressView));
		// the hours line takes turns with the rest day
		assertTrue(backend.waitFor(() -> text(home, R.id.work_time_view).equals("营业时间：07:00-14:00，17:00-22:00")));
		// This wait passes only once the same line has turned from the hours to the rest-day text.
		assertTrue(backend.waitFor(() -> text(home, R.id.work_time_view).equals("逢周一下午休息")));
		assertEquals("顺德人家容桂分店开业", text(home, R.id.newView));
		assertEquals("周一至周五午市八折", text(home, R.id.favourView));

		// a second visit shows the cached page first; the rest day still stays up its 3 s
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.mainListView)).getRefreshableView();
		// The row is found again in the list main still holds, so this is a second tap on the same
		// restaurant.
		click(list, row(list, "1"));
		RestaurantHomeActivity again = backend.next(RestaurantHomeActivity.class);
		assertTrue(backend.waitFor(() -> text(again, R.id.work_time_view).equals("逢周一下午休息")));
		// Two seconds is less than the three the rest day stays up, so the line must not have
		// turned back yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("逢周一下午休息", text(again, R.id.work_time_view));
	}

	@Test
	public void detailsShowSummaryAlbumAndNews() {
		RestaurantHomeActivity home = open("2", RestaurantHomeActivity.class);
		assertTrue(backend.waitFor(() -> text(home, R.id.titleView).equals("分店1家")));
		assertEquals("地址：佛山市禅城区祖庙路12号", text(home, R.id.addressView));
		assertEquals("营业时间：06:30-14:30", text(home, R.id.work_time_view));
		assertEquals("早茶点心买三送一", text(home, R.id.favourView));
		// This restaurant has no news line, and its layout is hidden.
		assertEquals(View.GONE, home.findViewById(R.id.newLayout).getVisibility());
		byText(home.getWindow().getDecorView(), "商家详情").performClick();
		BusinessDetailFragmentTabs tabs = backend.next(BusinessDetailFragmentTabs.class);
		assertEquals("祖庙老字号茶楼", text(tabs, R.id.titleView));
		// The page counter shows the first of two pages.
		assertEquals("1/2", text(tabs, R.id.pageView));
		assertEquals("电话：0757-83330001", text(tabs, R.id.phone1View));

		tabs.findViewById(R.id.albumTab).performClick();
		// The album view exists only after its tab is chosen, so both the view and its count are
		// waited on.
		assertTrue(backend.waitFor(() -> tabs.findViewById(R.id.albumView) != null
				&& items(tabs.findViewById(R.id.albumView)).getCount() == 1));
		// The row is built with no parent only to read its name and click its cover.
		View album = items(tabs.findViewById(R.id.albumView)).getView(0, null, null);
		assertEquals("早茶点心", ((TextView) album.findViewById(R.id.nameView1)).getText().toString());
		album.findViewById(R.id.coverView1).performClick();
		BusinessAlbumDetailActivity pictures = backend.next(BusinessAlbumDetailActivity.class);
		assertTrue(backend.waitFor(() -> text(pictures, R.id.nameView).equals("虾饺皇")));
		assertEquals("1/1", text(pictures, R.id.countView));

		tabs.findViewById(R.id.informationTab).performClick();
		assertTrue(backend.waitFor(() -> tabs.findViewById(R.id.newsListView) != null
				&& items(tabs.findViewById(R.id.newsListView)).getCount() == 1));
		// The single news row is read as its NewsBean and its title compared with the offer text.
		assertEquals("早茶点心买三送一", ((NewsBean) items(tabs.findViewById(R.id.newsListView)).getItem(0)).getTitle());
		assertEquals("共有1条", text(tabs, R.id.countView));
	}

	@Test
	public void branchesListAndDetail() {
		RestaurantHomeActivity home = open("1", RestaurantHomeActivity.class);
		assertTrue(backend.waitFor(() -> text(home, R.id.titleView).equals("分店2家")));
		home.findViewById(R.id.titleView).performClick();
		SubbranchActivity branches = backend.next(SubbranchActivity.class);
		ListView list = (ListView) branches.findViewById(R.id.subbranchListView);
		// Both branches must have loaded; position 1 is the second of them.
		assertTrue(backend.waitFor(() -> list.getAdapter().getCount() == 2));
		assertEquals("顺德人家（禅城店）", ((SubbranchDetail) list.getAdapter().getItem(1)).getBran_name());
		click(list, 1);
		SubbranchDetailActivity branch = backend.next(SubbranchDetailActivity.class);
		assertEquals("顺德人家--顺德人家（禅城店）", text(branch, R.id.sub_titleView));
		assertEquals("地址：佛山市禅城区季华路66号", text(branch, R.id.addressView));
		// The page counter fills in later than the title and address, so it alone is waited for.
		assertTrue(backend.waitFor(() -> text(branch, R.id.pageView).equals("1/1")));
	}

	@Test
	public void callHandsTheNumberToTheDialer() {
		RestaurantHomeActivity home = open("2", RestaurantHomeActivity.class);
		assertTrue(backend.waitFor(() -> text(home, R.id.tel1View).startsWith("电话：0757-83330001")));
		home.findViewById(R.id.tel1View).performClick();
		// Robolectric records the started intent without starting the dialer, so the action and
		// the tel: data can be checked.
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0757-83330001", dial.getDataString());
	}

	@Test
	public void mapOpensOnTheRestaurant() throws Exception {
		RestaurantHomeActivity home = open("1", RestaurantHomeActivity.class);
		home.findViewById(R.id.addressView).performClick();
		BaiduMapLocation map = backend.next(BaiduMapLocation.class);
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// getTarget is not public, so it is reached through reflection; the 1e-9 tolerance asks
		// for exactly these coordinates.
		Method target = BaiduMap.class.getDeclaredMethod("getTarget");
		target.setAccessible(true);
		LatLng centre = (LatLng) target.invoke(baiduMap);
		assertEquals(22.840, centre.latitude, 1e-9);
		assertEquals(113.249, centre.longitude, 1e-9);
	}

	@Test
	public void videosAndNewsOpenTheirItems() {
		RestaurantHomeActivity home = open("1", RestaurantHomeActivity.class);
		// The video entry becomes visible only once the home data arrives.
		assertTrue(backend.waitFor(() -> home.findViewById(R.id.videoView).getVisibility() == View.VISIBLE));
		home.findViewById(R.id.videoView).performClick();
		VideoListActivity videos = backend.next(VideoListActivity.class);
		View list = videos.findViewById(R.id.activity_subject_list);
		assertTrue(backend.waitFor(() -> items(list).getCount() == 2));
		ListView rows = ((PullToRefreshListView) list).getRefreshableView();
		// Position 1 of the inner list is the second video.
		click(rows, 1);
		NewsDetail2Activity video = backend.next(NewsDetail2Activity.class);
		assertTrue(backend.waitFor(() -> text(video, R.id.newsTitleView).equals("大厨教你做双皮奶")));

		// The home activity is still held, so its offer row can be clicked after the video screen
		// opened.
		home.findViewById(R.id.favourLayout).performClick();
		NewsDetail2Activity offer = backend.next(NewsDetail2Activity.class);
		assertTrue(backend.waitFor(() -> text(offer, R.id.newsTitleView).equals("周一至周五午市八折")));
	}

	@Test
	public void invitedSiteOpensOnTheStandInAndShares() {
		RestaurantHomeActivity home = open("1", RestaurantHomeActivity.class);
		home.findViewById(R.id.iconView).performClick();
		WebPageActivity site = backend.next(WebPageActivity.class);
		// The expected address is built on backend.baseUrl, so it points at the rule's server.
		String url = backend.baseUrl() + "/loginscreen/index.php?memberId=1";
		assertEquals(url, shadowOf((WebView) site.findViewById(R.id.web_page_webview)).getLastLoadedUrl());
		site.findViewById(R.id.inviteShareButton).performClick();
		// The share dialog is the latest one shown; clickOnItem(0) picks its first platform.
		AlertDialog platforms = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(platforms).clickOnItem(0);
		// The started intent carries the send intent under EXTRA_INTENT, and its subject and text
		// are checked there.
		Intent send = shadowOf(site).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("顺德人家— —正宗顺德菜，鱼生一绝。", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared link is the loaded address with &final=1 added.
		assertEquals(url + "&final=1", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void collectingTwiceGivesTheCodesMessage() {
		// Signing in before open means the home page sees a logged-in user when collecting.
		backend.signIn("13800000000");
		RestaurantHomeActivity home = open("1", RestaurantHomeActivity.class);
		View collect = byText(home.getWindow().getDecorView(), "收藏");
		collect.performClick();
		assertTrue(backend.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		// The store is checked directly, so the favourite has really been saved and not only
		// announced.
		assertTrue(backend.store().isFavourite("1", "1"));
		// A second tap on the same restaurant gets the already-in-the-list message, not another
		// success.
		collect.performClick();
		assertTrue(backend.waitFor(() -> "该餐馆已在收藏列表".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void favouritesListOpenAndRemove() {
		backend.signIn("13800000000");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_restaurant).performClick();
		// The collect button switches the Restaurants tab to the favourites list read below.
		main.findViewById(R.id.collectButton).performClick();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.c_mainListView)).getRefreshableView();
		assertTrue(backend.waitFor(() -> row(list, "2") >= 0));
		assertEquals("共收藏1家餐馆，长按可取消收藏", text(main, R.id.c_totalView));
		click(list, row(list, "2"));
		assertEquals("祖庙老字号茶楼", text(backend.next(RestaurantHomeActivity.class), R.id.nameView));

		View item = list.getAdapter().getView(row(list, "2"), null, list);
		// The long click is delivered straight to the listener with a fresh row view and an id of
		// 0.
		list.getOnItemLongClickListener().onItemLongClick(list, item, row(list, "2"), 0);
		// The cancel button lives in the popup the long click opened, the latest popup window of
		// the application.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.collectCancelButton).performClick();
		// The total is waited on because it changes only after the backend removes the favourite.
		assertTrue(backend.waitFor(() -> "共收藏0家餐馆，长按可取消收藏".equals(text(main, R.id.c_totalView))));
		assertFalse(backend.store().isFavourite("1", "2"));
	}

	@Test
	public void nonMemberHomeWithNothingToList() {
		// Restaurant 4 opens a different activity class, the non-member home.
		NonMemberResHomeActivity home = open("4", NonMemberResHomeActivity.class);
		assertEquals("川湘辣妹子", text(home, R.id.nameView));
		assertEquals("电话：0757-82220009", text(home, R.id.tel1View));
		assertEquals("地址：佛山市禅城区石湾镇街道公园路6号", text(home, R.id.addressView));
		// The room count fills in late, so the zero-room text is waited for.
		assertTrue(backend.waitFor(() -> text(home, R.id.countView).contains("0个包间")));
		// The title stays empty here, where a member home shows its branch count.
		assertEquals("", text(home, R.id.titleView));
		byText(home.getWindow().getDecorView(), "商家详情").performClick();
		BusinessDetailFragmentTabs tabs = backend.next(BusinessDetailFragmentTabs.class);
		assertEquals("", text(tabs, R.id.pageView));
		tabs.findViewById(R.id.albumTab).performClick();
		// The album tab is chosen first so its view exists for the final count check.
		tabs.findViewById(R.id.informationTab).performClick();
		assertTrue(backend.waitFor(() -> tabs.findViewById(R.id.newsListView) != null && text(tabs, R.id.countView).equals("共有0条")));
		// Zero here means the album adapter holds no items, footers aside.
		assertEquals(0, items(tabs.findViewById(R.id.albumView)).getCount());
	}

	@Test
	public void collectingAndFavouritesNeedALogin() {
		RestaurantHomeActivity home = open("1", RestaurantHomeActivity.class);
		byText(home.getWindow().getDecorView(), "收藏").performClick();
		// No wait is needed: the login prompt shows at once on the click, before any backend call.
		assertEquals("请先登录再进行操作！", ShadowToast.getTextOfLatestToast());
		assertEquals(MineLoginActvity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// main is still the screen open built, so its favourites button can be tapped.
		main.findViewById(R.id.collectButton).performClick();
		assertEquals("请先登录.", ShadowToast.getTextOfLatestToast());
		assertEquals(MineLoginActvity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// With no login the favourites layout stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.collectLayout).getVisibility());
	}

	@Test
	public void aRestaurantGoneFromTheServerIsReported() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_restaurant).performClick();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.mainListView)).getRefreshableView();
		assertTrue(backend.waitFor(() -> row(list, "3") >= 0));
		// The store is locked during the removal, so the change cannot interleave with other code
		// that synchronizes on it.
		synchronized (backend.store()) {
			backend.store().restaurants.remove(backend.store().restaurant("3"));
		}
		// The row was loaded before the removal, so it is still there while the server no longer
		// knows the restaurant.
		click(list, row(list, "3"));
		RestaurantHomeActivity home = backend.next(RestaurantHomeActivity.class);
		assertTrue(backend.waitFor(() -> "不存在该ID餐馆".equals(ShadowToast.getTextOfLatestToast())));
		byText(home.getWindow().getDecorView(), "商家详情").performClick();
		// With no details loaded, the details button reports a network failure straight away.
		assertEquals("网络不给力.", ShadowToast.getTextOfLatestToast());
	}
}
