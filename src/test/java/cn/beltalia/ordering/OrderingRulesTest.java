/*
 * Robolectric tests of the rules that hold back ordering and reviewing, driven through the screen
 * helpers inherited from Steps while `backend` signs a phone number in and exposes a store whose
 * rows a test edits before opening a screen and reads afterwards. A test signs in, opens the menu,
 * cart or history, clicks views, then checks toasts, visibility and store contents. Replies arrive
 * after the click, so results that depend on them are polled with `backend.waitFor` rather than
 * read once. The held table in `FoodApp` and the ordered list in `Price` carry state from one
 * screen to the next within a test.
 */
package cn.beltalia.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.beltalia.FoodApp;
import cn.beltalia.R;
import cn.beltalia.bean.OrderInfo;
import cn.beltalia.server.Row;
import cn.beltalia.ui.DishesListActivity;
import cn.beltalia.ui.NonMemberResHomeActivity;
import cn.beltalia.ui.OrderDishesActivity;
import cn.beltalia.ui.OrderDishesDetailActivity;
import cn.beltalia.ui.OrderedDishesActivity;
import cn.beltalia.ui.ReviewActivity;
import cn.beltalia.util.Price;

/** The rules the ordering and review jobs rest on: bookings, dish options, leaving the menu, refusals. */
@RunWith(RobolectricTestRunner.class)
public class OrderingRulesTest extends Steps {

	@Test
	public void submitNeedsABookingOfTheUser() {
		// With this number signed in and no table held, submitting is expected to be refused with
		// a toast rather than sent.
		backend.signIn("13900000000");
		OrderDishesActivity menu = menu("1", R.id.orderModeButton);
		rowView(dishes(menu), 1).findViewById(R.id.plusButton).performClick();
		menu.findViewById(R.id.okView).performClick();
		OrderedDishesActivity cart = backend.next(OrderedDishesActivity.class);
		cart.findViewById(R.id.submitButton).performClick();
		// Polled, because the refusal toast only appears once the reply to the submit has come
		// back.
		assertTrue(backend.waitFor(() -> "您在本店还没有订位，请先订位或扫描桌上的二维码.".equals(ShadowToast.getTextOfLatestToast())));

		// a table held from before that is not the user's (or is gone): 3201, the cart stays
		OrderInfo held = new OrderInfo();
		held.setOrderId("1");
		held.setRes_id("1");
		// Holding this booking makes the submit go out this time, so the refusal now comes from
		// the reply and not from the app.
		FoodApp.getInstance().setAvailableTable(held);
		cart.findViewById(R.id.submitButton).performClick();
		assertTrue(backend.waitFor(() -> "该订台单号不存在".equals(ShadowToast.getTextOfLatestToast())));
		// The cart stays open with its one 88元 dish, and order 1 in the store got nothing, so a
		// refused submit leaves both sides unchanged.
		assertFalse(cart.isFinishing());
		assertEquals("已点1个菜    88元", text(cart, R.id.orderedTotalView));
		assertTrue(backend.store().order("1").maps("dishes").isEmpty());
	}

	@Test
	public void submitLeavesABookingHeldAtAnotherRestaurant() {
		backend.signIn("13800000000");
		OrderInfo held = new OrderInfo();
		held.setOrderId("3");
		held.setRes_id("2");
		// The held booking belongs to restaurant 2 while the menu is for restaurant 1; the submit
		// below must land on order 1, not on held order 3.
		FoodApp.getInstance().setAvailableTable(held);
		OrderDishesActivity menu = menu("1", R.id.orderModeButton);
		rowView(dishes(menu), 1).findViewById(R.id.plusButton).performClick();
		menu.findViewById(R.id.okView).performClick();
		OrderedDishesActivity cart = backend.next(OrderedDishesActivity.class);
		cart.findViewById(R.id.submitButton).performClick();
		assertTrue(backend.waitFor(cart::isFinishing));
		assertEquals(1, backend.store().order("1").maps("dishes").size());
		// the held booking (德记火锅) keeps only what it had
		assertEquals(1, backend.store().order("3").maps("dishes").size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void dishOptionsAreChosenAndTakenOffPerVariant() {
		backend.signIn("13800000000");
		// ids as long as a large menu's: a variant's ids joined pass int range (0 10001 100001)
		Row fishDish = backend.store().dish("1");
		for (Map<String, Object> cook : fishDish.maps("cookList")) {
			cook.put("cook_id", "1000" + cook.get("cook_id"));
		}
		// `maps` gives untyped maps, so the options list needs the unchecked cast the annotation
		// above allows; like the loop above, it edits the store's maps in place before the menu
		// loads them.
		for (Map<String, Object> option : (List<Map<String, Object>>) fishDish.maps("attrList").get(0).get("attr_options")) {
			option.put("attr_id", "10000" + option.get("attr_id"));
		}
		OrderDishesActivity menu = menu("1", R.id.orderModeButton);
		View fish = rowView(dishes(menu), 0);
		fish.findViewById(R.id.plusButton).performClick();
		// Cancelling the options dialog adds nothing, so the count stays at 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelCookType).performClick();
		assertEquals("已点0个菜", text(menu, R.id.orderedView));
		// 生食 (the first) and 椒盐
		fish.findViewById(R.id.plusButton).performClick();
		// Confirming without picking takes the first cook type.
		ShadowDialog.getLatestDialog().findViewById(R.id.comfirmCookType).performClick();
		fish.findViewById(R.id.plusButton).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		ListView cooks = (ListView) options.findViewById(R.id.dishes_cook_list);
		// Position 1 and id 1 pick the second cook type.
		cooks.performItemClick(rowView(cooks, 1), 1, 1);
		options.findViewById(R.id.comfirmCookType).performClick();
		// Both variants count on the one row: 121元 is 63 for 椒盐 plus 58 for 生食, as the 63元 left
		// after 生食 goes shows.
		assertEquals("2", text(fish.findViewById(R.id.priceEdit)));
		assertEquals("已点2个菜    121元", text(menu, R.id.orderedView));

		// minus asks which one: 生食 goes
		fish.findViewById(R.id.minusButton).performClick();
		ListView variants = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dishes_minus_list);
		assertEquals(2, variants.getAdapter().getCount());
		// The minus dialog's row order is not relied on, so the 生食 row is found by its text.
		int rawRow = text(rowView(variants, 0).findViewById(R.id.dishTypeName)).contains("生食") ? 0 : 1;
		assertEquals("顺德鱼生(生食不辣)", text(rowView(variants, rawRow).findViewById(R.id.dishTypeName)));
		variants.performItemClick(rowView(variants, rawRow), rawRow, rawRow);
		assertEquals("1", text(fish.findViewById(R.id.priceEdit)));
		assertEquals("已点1个菜    63元", text(menu, R.id.orderedView));
		// a dish at market price can't be ordered
		assertEquals(View.GONE, rowView(dishes(menu), 3).findViewById(R.id.plusButton).getVisibility());
	}

	@Test
	public void dishWithoutPriceOrSpicinessShowsNoCountAndNoChili() {
		backend.signIn("13800000000");
		// Blanking price and spiciness in the store before the menu loads is what the rest of the
		// test checks.
		backend.store().dish("2").with("dish_price", "").with("dish_spicy", "");
		OrderDishesActivity menu = menu("1", R.id.orderModeButton);
		ListView dishes = dishes(menu);
		View fish = rowView(dishes, 0);
		assertEquals(View.VISIBLE, fish.findViewById(R.id.img_chilli).getVisibility());
		// Passing the fish row as the view to reuse checks that the chili shown for the fish does
		// not stay on the chicken.
		View chicken = dishes.getAdapter().getView(1, fish, dishes); // the row scrolled out comes back as 白切鸡
		assertEquals(View.GONE, chicken.findViewById(R.id.img_chilli).getVisibility());
		// no price to order it at: nothing is counted
		chicken.findViewById(R.id.plusButton).performClick();
		assertEquals("已点0个菜", text(menu, R.id.orderedView));
		assertEquals(View.GONE, rowView(dishes, 1).findViewById(R.id.priceEdit).getVisibility());

		clickRow(dishes, 0);
		OrderDishesDetailActivity page = backend.next(OrderDishesDetailActivity.class);
		assertTrue(backend.waitFor(() -> text(page, R.id.nameView).equals("顺德鱼生 ")));
		assertEquals(View.VISIBLE, page.findViewById(R.id.img_chilli).getVisibility());
		((ViewPager) page.findViewById(R.id.picViewPager)).setCurrentItem(1);
		assertEquals("白切鸡 ", text(page, R.id.nameView));
		assertEquals(View.GONE, page.findViewById(R.id.img_chilli).getVisibility());
		page.findViewById(R.id.plusButton).performClick();
		assertEquals("已点0个菜", text(page, R.id.orderedView));
		assertEquals(View.GONE, page.findViewById(R.id.priceEdit).getVisibility());
	}

	@Test
	public void leavingTheMenuAsksBeforeEmptyingTheCart() {
		backend.signIn("13800000000");
		OrderDishesActivity menu = menu("1", R.id.orderModeButton);
		rowView(dishes(menu), 1).findViewById(R.id.plusButton).performClick();
		// Back with a dish in the cart asks first; "no" keeps the menu open and the one ordered
		// item in `Price`.
		menu.findViewById(R.id.backButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.noButton).performClick();
		assertFalse(menu.isFinishing());
		assertEquals(1, Price.getOrderedList().size());

		menu.findViewById(R.id.backButton).performClick();
		// "exit" closes the menu and empties the shared ordered list.
		ShadowDialog.getLatestDialog().findViewById(R.id.exitButton).performClick();
		assertTrue(menu.isFinishing());
		assertEquals(0, Price.getOrderedList().size());
	}

	@Test
	public void reviewsAreRefusedWhereThereIsNothingToReview() {
		backend.signIn("13800000000");
		// before the booked time (order 1 is in two days)
		backend.store().order("1").maps("dishes").add(Row.of("dish_id", "2", "qty", "1", "price", "88", "cook", "", "goal", ""));
		DishesListActivity list = history("1");
		list.findViewById(R.id.show_review_linear).performClick();
		View chicken = rowView((ListView) list.findViewById(R.id.dishes_review_list), 0);
		chicken.findViewById(R.id.zhanButton).performClick();
		assertTrue(backend.waitFor(() -> "未到用餐时间，不能评价！".equals(ShadowToast.getTextOfLatestToast())));
		// After the refusal the button stays enabled and no review reaches the store.
		assertTrue(chicken.findViewById(R.id.zhanButton).isEnabled());
		assertTrue(backend.store().reviews.isEmpty());
		// With no review text entered, OK is refused at once, with no waiting.
		list.findViewById(R.id.okButton).performClick();
		assertEquals("评价内容不能为空.", ShadowToast.getTextOfLatestToast());

		// nothing ordered here on this phone
		NonMemberResHomeActivity home = open("4", NonMemberResHomeActivity.class);
		assertTrue(backend.waitFor(() -> text(home, R.id.countView).contains("包间")));
		byText(home, "点评").performClick();
		ReviewActivity review = backend.next(ReviewActivity.class);
		// The review screen finishes itself as soon as it starts when nothing was ordered at this
		// restaurant.
		assertTrue(review.isFinishing());
		assertEquals("请重新点菜后才能评论", ShadowToast.getTextOfLatestToast());
	}
}
