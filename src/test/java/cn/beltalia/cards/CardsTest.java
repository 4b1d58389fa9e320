/*
 * Exercises the member-card screens against BackendRule's store: listing my cards from the Mine
 * page, searching them, claiming a restaurant's card, a card's balance and history, and paying a
 * bill from the card. Screens are reached by clicking through and taken with backend.next, and
 * loads that finish later are awaited with backend.waitFor on the text or visibility they change.
 * Payments are checked both on screen and in the store's userCards and bills rows. A refusal must
 * leave those rows as they were.
 */
package cn.beltalia.cards;

import static cn.beltalia.cards.Steps.clickRow;
import static cn.beltalia.cards.Steps.list;
import static cn.beltalia.cards.Steps.row;
import static cn.beltalia.cards.Steps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.beltalia.BackendRule;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.server.Row;
import cn.beltalia.server.Store;
import cn.beltalia.ui.MineLoginActvity;
import cn.beltalia.ui.MineVipCardActivity;
import cn.beltalia.ui.NotVipActivity;
import cn.beltalia.ui.RestaurantHomeActivity;
import cn.beltalia.ui.SearchVipCardActivity;
import cn.beltalia.ui.VipBillDatailActivity;
import cn.beltalia.ui.VipCardADetailActivity;
import cn.beltalia.ui.VipCardActivity;
import cn.beltalia.ui.VipExpenseCalendarActivity;
import cn.beltalia.ui.VipRechargeDetail;

import com.zxing.activity.CaptureActivity;

/** My member cards, claiming a restaurant's card, balance and history, paying a bill from the card. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Package-private and static so other tests in this package can read the shown text of the
	 * TextView with that id.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 我的 → 会员卡: my cards list. */
	private ListView myCards() {
		Steps.mine(backend, R.id.mine_card_linear);
		return list(backend.next(MineVipCardActivity.class).findViewById(R.id.cardListView));
	}

	/**
	 * The card detail screen started last, returned only once its name has loaded, so callers
	 * assert on filled fields.
	 */
	private VipCardADetailActivity card() {
		VipCardADetailActivity card = backend.next(VipCardADetailActivity.class);
		assertTrue(backend.waitFor(() -> text(card, R.id.cardNameView).length() > 0));
		return card;
	}

	/** Taps the row at position of a RecyclerView. */
	private static void tap(RecyclerView list, int position) {
		// A RecyclerView here has no size until it is measured and laid out, and no view holder is
		// bound before that, so findViewHolderForAdapterPosition would return null.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	@Test
	public void myCardsAndSearch() {
		backend.signIn("13800000000");
		ListView cards = myCards();
		// The signed-in user starts with one card in the store.
		assertTrue(backend.waitFor(() -> rows(cards) == 1));
		assertEquals("积分120分  消费存款余额￥500.00元", ((TextView) row(cards, 0).findViewById(R.id.score_money_view)).getText().toString());
		clickRow(cards, 0);
		assertEquals("顺德人家金卡", text(card(), R.id.cardNameView));

		// The search button is reached through the root view of the list, which belongs to
		// MineVipCardActivity.
		cards.getRootView().findViewById(R.id.searchVipButton).performClick();
		SearchVipCardActivity search = backend.next(SearchVipCardActivity.class);
		((EditText) search.findViewById(R.id.searchVipEdit)).setText("银卡");
		search.findViewById(R.id.searchVipButton).performClick();
		// Search results open a new MineVipCardActivity; searching 银卡 among this user's cards
		// finds none, shown as a count of 0.
		MineVipCardActivity found = backend.next(MineVipCardActivity.class);
		assertTrue(backend.waitFor(() -> text(found, R.id.totalView).equals("共有0张卡")));
		assertEquals(0, rows(list(found.findViewById(R.id.cardListView))));
	}

	@Test
	public void claimedCardShowsInMyCards() {
		backend.signIn("13800000000");
		// Opened directly for restaurant 1; the wait below ensures its data has loaded before the
		// card entry is used.
		RestaurantHomeActivity home = Robolectric.buildActivity(RestaurantHomeActivity.class,
				new Intent().putExtra("restaurantID", "1")).setup().get();
		assertTrue(backend.waitFor(() -> text(home, R.id.nameView).equals("顺德人家")));
		home.findViewById(R.id.vipCardView).performClick();
		ListView offered = backend.next(VipCardActivity.class).findViewById(R.id.cardListView);
		// The restaurant offers two cards; row 1 is the one this user does not yet hold.
		assertEquals(2, offered.getAdapter().getCount());
		clickRow(offered, 1); // 银卡
		VipCardADetailActivity card = card();
		assertEquals(View.VISIBLE, card.findViewById(R.id.btn_get_vipCard).getVisibility());
		card.findViewById(R.id.btn_get_vipCard).performClick();
		// Once the claim is done, the score section appears and the claim button is hidden.
		assertTrue(backend.waitFor(() -> card.findViewById(R.id.linear_vipcard_score).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, card.findViewById(R.id.btn_get_vipCard).getVisibility());

		ListView cards = myCards();
		// The card the user held before plus the one just claimed.
		assertTrue(backend.waitFor(() -> rows(cards) == 2));
	}

	@Test
	public void claimRefusals() {
		// Not signed in. Card 4 loads but offers no claim button.
		VipCardADetailActivity byStaff = Robolectric.buildActivity(VipCardADetailActivity.class,
				new Intent().putExtra("cardId", "4")).setup().get(); // 牛排馆储值卡: not to be claimed in the app
		assertTrue(backend.waitFor(() -> text(byStaff, R.id.cardNameView).length() > 0));
		assertEquals(View.GONE, byStaff.findViewById(R.id.btn_get_vipCard).getVisibility());
		VipCardADetailActivity loggedOut = Robolectric.buildActivity(VipCardADetailActivity.class,
				new Intent().putExtra("cardId", "2")).setup().get();
		// Card 2 does offer the button; without a login, tapping it leads to login and userCards
		// keeps its single row.
		assertTrue(backend.waitFor(() -> loggedOut.findViewById(R.id.btn_get_vipCard).getVisibility() == View.VISIBLE));
		loggedOut.findViewById(R.id.btn_get_vipCard).performClick();
		backend.next(MineLoginActvity.class);
		assertEquals(1, backend.store().userCards.size());
	}

	@Test
	public void balanceAndHistory() {
		backend.signIn("13800000000");
		ListView cards = myCards();
		assertTrue(backend.waitFor(() -> rows(cards) == 1));
		clickRow(cards, 0);
		VipCardADetailActivity card = card();
		assertEquals("您的会员卡现有存款余额：500.00元", text(card, R.id.txt_vipCard_money));
		card.findViewById(R.id.linear_vipcard_balance).performClick();
		VipExpenseCalendarActivity history = backend.next(VipExpenseCalendarActivity.class);
		RecyclerView records = history.findViewById(R.id.rl_context);
		// Two records, a purchase at position 0 and a recharge at position 1.
		assertTrue(backend.waitFor(() -> records.getAdapter().getItemCount() == 2));
		tap(records, 1); // 充值
		VipRechargeDetail recharge = backend.next(VipRechargeDetail.class);
		assertEquals("合计 (元)：550.0", text(recharge, R.id.tv_sum));
		tap(records, 0); // 消费
		VipBillDatailActivity bill = backend.next(VipBillDatailActivity.class);
		assertTrue(backend.waitFor(() -> text(bill, R.id.tv_payment_vip).equals("使用会员卡存款支付:50元")));
	}

	/** The bill-pay screen as a scanned bill code opens it (BarCodeActivity.scanResult). */
	private VipBillDatailActivity bill(String longOrderId) {
		// The same extras BarCodeActivity puts on a scanned bill: member 1, no vouchers and the
		// given order number.
		Intent scan = new Intent().putExtra("MARKFOROK", 1).putExtra("EID", "1").putExtra("MEMBERID", "1")
				.putExtra("LONGORDERID", longOrderId).putExtra("VOUCHERS", 0);
		return Robolectric.buildActivity(VipBillDatailActivity.class, scan).setup().get();
	}

	@Test
	public void payScannedBillFromCard() {
		backend.signIn("13800000000");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.scanButton).performClick();
		// The home scan button uses startActivityForResult, so the capture intent is read from the
		// activity's own shadow.
		Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.EXTRA_RESULT,
				"{\"eid\":1,\"memberId\":1,\"vouchers\":0,\"long_order_id\":\"201700001\"}"));
		VipBillDatailActivity bill = backend.next(VipBillDatailActivity.class);
		// A balance of 500.00 against this bill's 84, shown once the bill has loaded.
		assertTrue(backend.waitFor(() -> text(bill, R.id.tv_deposit).equals("当前会员卡存款余额：500.00")));
		assertEquals("将扣除会员卡存款: 84元", text(bill, R.id.tv_payment_vip));
		bill.findViewById(R.id.btn_ok).performClick();
		assertTrue(backend.waitFor(bill::isFinishing));
		// 500.00 minus 84 leaves 416.00, kept as a two-decimal string.
		assertEquals("416.00", Store.find(backend.store().userCards, "user_card_id", "1").s("balance"));
		VipExpenseCalendarActivity history = backend.next(VipExpenseCalendarActivity.class);
		RecyclerView records = history.findViewById(R.id.rl_context);
		// The payment adds a third record to the two the history had before.
		assertTrue(backend.waitFor(() -> records.getAdapter().getItemCount() == 3));
		assertEquals("416.00元", text(history, R.id.tv_money));
	}

	@Test
	public void payRefusals() {
		backend.signIn("13800000000");
		Row mine = Store.find(backend.store().userCards, "user_card_id", "1");
		// The balance is dropped below the bill's 84, so the payment must be refused.
		mine.put("balance", "80.00");
		VipBillDatailActivity tooBig = bill("201700001");
		assertTrue(backend.waitFor(() -> text(tooBig, R.id.tv_deposit).equals("当前会员卡存款余额：80.00")));
		tooBig.findViewById(R.id.btn_ok).performClick();
		assertTrue(backend.waitFor(() -> "支付失败，请重试".equals(ShadowToast.getTextOfLatestToast())));
		// The refusal leaves the balance unchanged and the bill still marked unpaid.
		assertEquals("80.00", mine.s("balance"));
		assertEquals("0", Store.find(backend.store().bills, "long_order_id", "201700001").s("paid"));

		// For this order number the bill screen finishes and NotVipActivity reports that the order
		// was not found.
		VipBillDatailActivity paid = bill("201600088");
		assertTrue(backend.waitFor(paid::isFinishing));
		assertEquals("没有找到该订单，请向服务员确认", text(backend.next(NotVipActivity.class), R.id.txt_not_vip));

		// Switches to a user with no card at this restaurant.
		backend.signIn("13900000000"); // no card at 顺德人家
		VipBillDatailActivity notMember = bill("201700001");
		assertTrue(backend.waitFor(notMember::isFinishing));
		NotVipActivity notVip = backend.next(NotVipActivity.class);
		assertEquals("您还不是本店的会员，不能使用会员卡支付", text(notVip, R.id.txt_not_vip));
		notVip.findViewById(R.id.btn_goto_restaurant).performClick(); // to claim its card there
		assertTrue(backend.waitFor(() -> Steps.opened(RestaurantHomeActivity.class)));
	}
}
