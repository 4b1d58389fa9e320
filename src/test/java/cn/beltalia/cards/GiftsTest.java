/*
 * Drives the gift-voucher screens under Robolectric against the fake backend that BackendRule
 * provides, then checks both the UI and the backend's Store rows. Each test reaches a screen the
 * way a user would, through a banner, a list row or a 我的 entry. It polls asynchronous loads with
 * backend.waitFor and takes each newly started activity with backend.next. The detail helper
 * builds a gift's detail screen directly, so a test can grab again without walking the whole path.
 * Stock and claims are read back from the Store's gifts and userGifts tables to prove what the
 * server recorded, not only what the screen shows.
 */
package cn.beltalia.cards;

import static cn.beltalia.cards.Steps.clickRow;
import static cn.beltalia.cards.Steps.list;
import static cn.beltalia.cards.Steps.row;
import static cn.beltalia.cards.Steps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.beltalia.BackendRule;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.bean.RobGiftInfoBean;
import cn.beltalia.server.Store;
import cn.beltalia.ui.MineGiftActivity;
import cn.beltalia.ui.MineGiftDetailActivity;
import cn.beltalia.ui.MineLoginActvity;
import cn.beltalia.ui.RobGiftDetailActivity;
import cn.beltalia.ui.RobGiftListActivity;

import com.beltalia.baidu.map.BaiduMapLocation;

/** Grab a gift voucher from the home banner, share it, use my voucher. */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {

	/**
	 * JUnit builds a new instance of the test class for every test, so each test gets its own
	 * BackendRule field.
	 */
	@Rule
	public BackendRule backend = new BackendRule();

	/** A gift's detail screen as the gift list opens it. */
	private RobGiftDetailActivity detail(String giftId) {
		// Only the id is filled in. The wait below covers the screen's own load and ends when
		// either the grab button or the no-gift button shows, so the helper returns both for open
		// gifts and for ended ones (gift 3 in grabRefusals).
		RobGiftInfoBean bean = new RobGiftInfoBean();
		bean.setId(giftId);
		RobGiftDetailActivity a = Robolectric.buildActivity(RobGiftDetailActivity.class,
				new Intent().putExtra("gift_info", bean)).setup().get();
		// The wait result is not asserted here; callers check whichever button they expect.
		backend.waitFor(() -> a.findViewById(R.id.btn_rob_gift).getVisibility() == View.VISIBLE
				|| a.findViewById(R.id.btn_no_gift_torob).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the app's 0.5 s double-tap guard
		return a;
	}

	@Test
	public void grabFromBannerTakesOneFromStockOnceOnly() {
		// Signed in first, so the grab below succeeds instead of sending the user to the login
		// screen as in grabRefusals.
		backend.signIn("13900000000");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first child of ad_view is taken as its ViewPager, and the test waits for its three
		// adverts before choosing one.
		ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.ad_view)).getChildAt(0);
		assertTrue(backend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
		pager.setCurrentItem(1, false); // the second advert opens the gift vouchers
		// A ViewPager also keeps neighbouring pages as children. The child whose left edge equals
		// the current scroll offset is the one on screen, and only that child is clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
			}
		}
		// backend.next hands over the list activity the banner click started; list unwraps its
		// pull-to-refresh view to reach the ListView.
		ListView gifts = list(backend.next(RobGiftListActivity.class).findViewById(R.id.activity_subject_list));
		assertTrue(backend.waitFor(() -> rows(gifts) == 3));
		clickRow(gifts, 0);
		RobGiftDetailActivity detail = backend.next(RobGiftDetailActivity.class);
		assertTrue(backend.waitFor(() -> detail.findViewById(R.id.btn_rob_gift).getVisibility() == View.VISIBLE));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the app's 0.5 s double-tap guard
		detail.findViewById(R.id.btn_rob_gift).performClick();
		// The screen finishing is the sign the grab succeeded; the refusal path in grabRefusals
		// leaves it open.
		assertTrue(backend.waitFor(detail::isFinishing));
		Store s = backend.store();
		// Gift 1 starts with "20" left (see grabRefusals), so one grab leaves "19". The store
		// keeps qty_left as a string.
		assertEquals("19", Store.find(s.gifts, "id", "1").s("qty_left"));
		// After a successful grab the app opens the user's vouchers, which now list exactly this
		// one gift.
		ListView mine = list(backend.next(MineGiftActivity.class).findViewById(R.id.giftListView));
		assertTrue(backend.waitFor(() -> rows(mine) == 1));
		assertEquals("顺德人家", ((TextView) row(mine, 0).findViewById(R.id.gift_title)).getText().toString());

		// A second detail screen for the same gift, so the grab runs again for a user who already
		// holds it.
		detail("1").findViewById(R.id.btn_rob_gift).performClick();
		assertEquals("您已经领取过该券，请勿重复领取！", ShadowToast.getTextOfLatestToast());
		// Still one userGifts row for gift 1: the refused grab added none.
		assertEquals(1, Store.all(s.userGifts, "gifts_id", "1").size());
	}

	@Test
	public void shareSendsTheGiftsPage() {
		// No sign-in is needed to share. The first item of the share dialog is picked, and the
		// chooser it starts carries the actual send intent in EXTRA_INTENT.
		detail("1").findViewById(R.id.giftShareButton_top).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // 微信好友
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Only the end of the link's path is compared, which leaves the host out of the assertion.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/index.php/Index/gifts/gifts_id/1"));
	}

	@Test
	public void grabRefusals() {
		// Not signed in yet: the grab opens the login screen and stock stays at 20.
		RobGiftDetailActivity loggedOut = detail("1");
		loggedOut.findViewById(R.id.btn_rob_gift).performClick();
		backend.next(MineLoginActvity.class);
		assertEquals("20", Store.find(backend.store().gifts, "id", "1").s("qty_left"));

		backend.signIn("13900000000");
		assertEquals(View.VISIBLE, detail("3").findViewById(R.id.btn_no_gift_torob).getVisibility()); // campaign over
		// Stock is set to zero straight in the store, so the next detail load sees none left.
		Store.find(backend.store().gifts, "id", "1").put("qty_left", "0");
		RobGiftDetailActivity none = detail("1");
		none.findViewById(R.id.btn_rob_gift).performClick();
		// The refusal toast follows the server's answer, so it is polled for rather than read at
		// once.
		assertTrue(backend.waitFor(() -> "该礼品券已经被领完！".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(!none.isFinishing() && Store.all(backend.store().userGifts, "gifts_id", "1").isEmpty());
	}

	@Test
	public void useMyVoucherShowsItUsed() {
		// Signs in as the user whose voucher list holds one entry, which rows(mine) == 1 below
		// relies on.
		backend.signIn("13800000000");
		Steps.mine(backend, R.id.linear_gift);
		MineGiftActivity mineGifts = backend.next(MineGiftActivity.class);
		ListView mine = list(mineGifts.findViewById(R.id.giftListView));
		assertTrue(backend.waitFor(() -> rows(mine) == 1));
		clickRow(mine, 0);
		MineGiftDetailActivity detail = backend.next(MineGiftDetailActivity.class);
		assertTrue(backend.waitFor(() -> detail.findViewById(R.id.btn_mine_gift_use).getVisibility() == View.VISIBLE));
		detail.findViewById(R.id.linear_tel).performClick();
		// Steps.started takes the dialer intent off the queue, so the next call sees the map
		// intent.
		assertEquals("tel:0757-83330001", Steps.started().getDataString());
		detail.findViewById(R.id.linear_gift_address).performClick();
		assertEquals(BaiduMapLocation.class.getName(), Steps.started().getComponent().getClassName());
		// Using the voucher goes through a confirm dialog. Only after its button is pressed does
		// the backend set is_finish to "1" for rec 1 and the screen close.
		detail.findViewById(R.id.btn_mine_gift_use).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.comfirmUpdateButton).performClick();
		assertTrue(backend.waitFor(detail::isFinishing));
		assertEquals("1", Store.find(backend.store().userGifts, "rec_id", "1").s("is_finish"));
		// row rebuilds the first row through the adapter of the still-open list. The used icon
		// therefore shows that the list's own data changed, not just the detail screen.
		assertTrue(backend.waitFor(() -> shadowOf(((ImageView) row(mine, 0).findViewById(R.id.img_status)).getDrawable())
				.getCreatedFromResId() == R.drawable.ic_has_used));
		// A new detail screen built from the same intent shows the reloaded state: the has-used
		// button is visible and the use button is gone.
		MineGiftDetailActivity again = Robolectric.buildActivity(MineGiftDetailActivity.class, detail.getIntent()).setup().get();
		assertTrue(backend.waitFor(() -> again.findViewById(R.id.btn_mine_gift_has_used).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, again.findViewById(R.id.btn_mine_gift_use).getVisibility());
	}
}
