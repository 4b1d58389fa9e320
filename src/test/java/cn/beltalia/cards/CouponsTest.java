/*
 * Covers my cash-coupon list and its detail screen against BackendRule's store. Each test starts
 * from openMyCoupons, which signs in, opens the list and waits for three rows; the tests address
 * rows by position, so they depend on that order. give walks the whole giving path (detail screen,
 * amount, confirm dialog, recipient form) and returns the toast it ends with. Tests can then check
 * both the message and the store's coupons rows.
 */
package cn.beltalia.cards;

import static cn.beltalia.cards.Steps.clickRow;
import static cn.beltalia.cards.Steps.list;
import static cn.beltalia.cards.Steps.row;
import static cn.beltalia.cards.Steps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.beltalia.BackendRule;
import cn.beltalia.R;
import cn.beltalia.server.Row;
import cn.beltalia.server.Store;
import cn.beltalia.ui.CouponpresentActivity;
import cn.beltalia.ui.MineCouDetailActivity;
import cn.beltalia.ui.MineCouPonActivity;
import cn.beltalia.ui.RestaurantHomeActivity;

/** My cash coupons, the questionnaire on an expired one, giving coupons to a friend. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * The list opened before each test; after a screen reloads it, rows are read again through it.
	 */
	private ListView coupons;

	/** 我的 → 代金券: user 1's coupons by expiry: 祖庙 (expired), 顺德人家 (3), 德记 (2, no expiry). */
	@Before
	public void openMyCoupons() {
		backend.signIn("13800000000");
		Steps.mine(backend, R.id.linear_coupon);
		coupons = list(backend.next(MineCouPonActivity.class).findViewById(R.id.couponListView));
		// Three rows must have loaded before any test reads a position.
		assertTrue(backend.waitFor(() -> rows(coupons) == 3));
	}

	private String name(int position) {
		return ((TextView) row(coupons, position).findViewById(R.id.couponNameView)).getText().toString();
	}

	@Test
	public void questionnaireOnExpiredCouponRemovesIt() {
		// Row 0 is the expired coupon, marked by the overdate image.
		assertEquals(View.VISIBLE, row(coupons, 0).findViewById(R.id.img_isoverdate).getVisibility());
		clickRow(coupons, 0);
		MineCouDetailActivity detail = backend.next(MineCouDetailActivity.class);
		ListView questions = detail.findViewById(R.id.questionnaireListView);
		// The questionnaire offers four answers once it has loaded.
		assertTrue(backend.waitFor(() -> questions.getAdapter().getCount() == 4));
		// Selects the answer at position 2, which the store records as feedbackId 3.
		questions.performItemClick(questions.getAdapter().getView(2, null, questions), 2, 2); // 餐厅太远
		detail.findViewById(R.id.btn_question_commit).performClick();
		assertTrue(backend.waitFor(detail::isFinishing));
		assertEquals("3", backend.store().feedbacks.get(0).s("feedbackId"));
		// Submitting the questionnaire deletes the expired coupon, id 2.
		assertNull(Store.find(backend.store().coupons, "id", "2"));
		// With the expired one gone, the remaining rows move up, so position 0 now holds a
		// different restaurant.
		assertTrue(backend.waitFor(() -> rows(coupons) == 2));
		assertEquals("顺德人家", name(0));
	}

	@Test
	public void sortByRestaurant() {
		coupons.getRootView().findViewById(R.id.typeMenuButton).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.coupon_res_btn).performClick();
		// Choosing sort by restaurant closes the popup and reorders the three rows.
		assertTrue(backend.waitFor(() -> !menu.isShowing() && rows(coupons) == 3 && "顺德人家".equals(name(0))));
		assertEquals("祖庙老字号茶楼", name(1));
	}

	@Test
	public void couponDetailCallsAndOpensTheRestaurant() {
		clickRow(coupons, 1);
		MineCouDetailActivity detail = backend.next(MineCouDetailActivity.class);
		assertTrue(backend.waitFor(() -> "￥30".equals(((TextView) detail.findViewById(R.id.txt_coupon_money)).getText().toString())));
		detail.findViewById(R.id.cou_tel_view).performClick();
		// Tapping the phone number starts a dial intent with a tel: URI.
		assertEquals("tel:0757-22220001", Steps.started().getDataString());
		detail.findViewById(R.id.coupon_res_name).performClick();
		assertTrue(backend.waitFor(() -> Steps.opened(RestaurantHomeActivity.class)));
		assertEquals("顺德人家", ((TextView) backend.next(RestaurantHomeActivity.class).findViewById(R.id.nameView)).getText().toString());
	}

	/** Opens the coupon of a row, gives all or (one less per minus) of them to phone; the result toast. */
	private String give(int row, boolean all, int minus, String phone) {
		clickRow(coupons, row);
		MineCouDetailActivity detail = backend.next(MineCouDetailActivity.class);
		TextView amount = detail.findViewById(R.id.coupon_txt_send_number);
		// Waits for the amount to load; otherwise minus clicks would act on an empty count.
		assertTrue(backend.waitFor(() -> amount.getText().length() > 0));
		detail.findViewById(R.id.coupon_btn_zhuan).performClick();
		// Each minus lowers the amount by one, so two coupons with one minus gives one.
		for (int i = 0; i < minus; i++) {
			detail.findViewById(R.id.coupon_minusButton).performClick();
		}
		detail.findViewById(all ? R.id.btn_present_all : R.id.btn_present_one).performClick();
		// Confirms the dialog, then idles the looper so the recipient form gets started.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CouponpresentActivity present = backend.next(CouponpresentActivity.class);
		((EditText) present.findViewById(R.id.coupon_present_phoneEdit)).setText(phone);
		// The submit button is found by position, as the last child of the form's root layout, so
		// changing that layout changes what is clicked.
		ViewGroup form = (ViewGroup) ((ViewGroup) present.findViewById(android.R.id.content)).getChildAt(0);
		form.getChildAt(form.getChildCount() - 1).performClick(); // 赠送
		// Toasts are cleared so the wait ends only on a toast shown after this point.
		ShadowToast.reset();
		backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void givenCouponsLeaveMyList() {
		// Row 1 holds three coupons; all of them go to the second user.
		assertEquals("恭喜您，转赠代金券成功！！", give(1, true, 0, "13900000000"));
		assertTrue(backend.waitFor(() -> rows(coupons) == 2));
		assertEquals("祖庙老字号茶楼", name(0));
		assertEquals("德记火锅", name(1));
		// The recipient's new row keeps the restaurant, res_id 1, and the full quantity of 3.
		Row got = Store.all(backend.store().coupons, "userId", "2").get(0);
		assertEquals("1", got.s("res_id"));
		assertEquals("3", got.s("qty"));
	}

	@Test
	public void givingSomeOfNeverExpiringKeepsTheRest() {
		// Row 2 holds two never-expiring coupons; one minus gives one away and keeps one.
		assertEquals("恭喜您，转赠代金券成功！！", give(2, false, 1, "13900000000")); // 德记: 2 of them, no expiry
		// The row stays at position 2 with the one kept coupon.
		assertTrue(backend.waitFor(() -> "10元代金券".equals(((TextView) row(coupons, 2).findViewById(R.id.coupon_txt_02)).getText().toString())));
		assertEquals("1", Store.all(backend.store().coupons, "userId", "2").get(0).s("qty"));
	}

	@Test
	public void givingRefusals() {
		assertEquals("此手机号码未注册！", give(1, true, 0, "13700000000"));
		assertEquals("代金券不能自转！", give(1, true, 0, "13800000000"));
		// Both refusals leave coupon 1 with its quantity of 3.
		assertEquals("3", Store.find(backend.store().coupons, "id", "1").s("qty"));
	}
}
