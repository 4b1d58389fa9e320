/*
 * Robolectric tests of the ordering flow from end to end: dishes picked on the menu and on a
 * detail page fill a cart, the submit writes dish rows into the store's order, and the history
 * screens read them back. A logged-out user gets the menu with every ordering control hidden, and
 * an order opened from the history can be continued on the menu. Reviews are made with the zhan,
 * tan and ping buttons: a like or dislike sets the dish's `goal` in the store, comments are added
 * to `store().reviews`, and later screens show what was given. Each check on a reply waits through
 * `backend.waitFor`.
 */
package cn.beltalia.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import cn.beltalia.R;
import cn.beltalia.server.Row;
import cn.beltalia.server.Store;
import cn.beltalia.ui.DishesListActivity;
import cn.beltalia.ui.OrderDishesActivity;
import cn.beltalia.ui.OrderDishesDetailActivity;
import cn.beltalia.ui.OrderDishesModeActivity;
import cn.beltalia.ui.OrderedDishesActivity;
import cn.beltalia.ui.RestaurantHomeActivity;
import cn.beltalia.ui.ReviewActivity;
import cn.beltalia.ui.ReviewSelectActivity;

/**
 * Order dishes, browse a menu only, the ordered-dish history, reviews; from the main
 * screen against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderingTest extends Steps {

	@Test
	public void orderedDishesShowInCartAndHistory() {
		backend.signIn("13800000000");
		OrderDishesActivity menu = menu("1", R.id.orderModeButton);
		ListView dishes = dishes(menu);
		// 顺德鱼生 has cook types and a spiciness: plus asks for them, 椒盐 (63元) with 不辣
		rowView(dishes, 0).findViewById(R.id.plusButton).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		// The options dialog opens because this dish has cook types; row 1 is 椒盐 at 63元.
		ListView cooks = (ListView) options.findViewById(R.id.dishes_cook_list);
		cooks.performItemClick(rowView(cooks, 1), 1, 1);
		options.findViewById(R.id.comfirmCookType).performClick();
		assertEquals("已点1个菜    63元", text(menu, R.id.orderedView));
		// 白切鸡 (88元) has none: on its page plus adds it at once, twice
		clickRow(dishes, 1);
		OrderDishesDetailActivity chicken = backend.next(OrderDishesDetailActivity.class);
		assertTrue(backend.waitFor(() -> text(chicken, R.id.nameView).equals("白切鸡 ")));
		chicken.findViewById(R.id.plusButton).performClick();
		chicken.findViewById(R.id.plusButton).performClick();
		// 239元 is 63 for the fish plus 2 × 88 for the chicken.
		assertEquals("已点3个菜    239元", text(chicken, R.id.orderedView));

		chicken.findViewById(R.id.subimtButton).performClick();
		OrderedDishesActivity cart = backend.next(OrderedDishesActivity.class);
		ListView ordered = (ListView) cart.findViewById(R.id.orderedList);
		// Two rows, not three: the two chickens share one row with a count of 2.
		assertEquals(2, ordered.getAdapter().getCount());
		assertEquals("已点3个菜    239元", text(cart, R.id.orderedTotalView));
		// rows in the cart's key order: 白切鸡 (item 1, "1") before 顺德鱼生 (item 0, cook 2, attr 1: "021")
		View fish = rowView(ordered, 1);
		assertEquals("顺德鱼生(椒盐、不辣)", text(fish.findViewById(R.id.nameView)));
		assertEquals("63元", text(fish.findViewById(R.id.totalView)));
		View chickenRow = rowView(ordered, 0);
		// 176元 is 2 × 88.
		assertEquals("176元", text(chickenRow.findViewById(R.id.totalView)));
		chickenRow.findViewById(R.id.minusButton).performClick();
		// One chicken off: 239 − 88 = 151元, 2 dishes.
		assertEquals("已点2个菜    151元", text(cart, R.id.orderedTotalView));

		cart.findViewById(R.id.submitButton).performClick();
		Row order = backend.store().order("1");
		// The dishes in the store are awaited before the finish, so `sent` below is read only
		// after it is filled.
		assertTrue(backend.waitFor(() -> !order.maps("dishes").isEmpty()));
		assertTrue(backend.waitFor(cart::isFinishing));
		List<Map<String, Object>> sent = order.maps("dishes");
		// First sent row is the chicken: dish 2, qty 1, 88, and an empty cook because it has no
		// options.
		assertEquals("[2, 1, 88, ]", List.of(sent.get(0).get("dish_id"), sent.get(0).get("qty"), sent.get(0).get("price"), sent.get(0).get("cook")).toString());
		// The fish is sent with its cook type and spiciness joined by a space.
		assertEquals("[1, 1, 63, 椒盐 不辣]", List.of(sent.get(1).get("dish_id"), sent.get(1).get("qty"), sent.get(1).get("price"), sent.get(1).get("cook")).toString());

		// 我的 → 点菜记录 → the order → its dishes
		DishesListActivity list = history("1");
		ListView listed = (ListView) list.findViewById(R.id.dishes_review_list);
		assertEquals(2, listed.getAdapter().getCount());
		assertEquals("白切鸡", text(rowView(listed, 0).findViewById(R.id.nameView)));
		assertEquals("顺德鱼生", text(rowView(listed, 1).findViewById(R.id.nameView)));
		assertEquals("椒盐 不辣", text(rowView(listed, 1).findViewById(R.id.dishDescView)));
		// The history total matches the cart after the minus, 151元.
		assertEquals("合计：151元", text(list, R.id.review_total));
	}

	@Test
	public void loggedOutUserOnlyBrowsesTheMenu() {
		// No sign-in here, so the user is logged out.
		RestaurantHomeActivity home = restaurant("1");
		byText(home, "点菜").performClick();
		// The order-mode screen starts first, then the menu after it.
		backend.next(OrderDishesModeActivity.class);
		OrderDishesActivity menu = backend.next(OrderDishesActivity.class);
		ListView dishes = dishes(menu);
		// Rows past the footers mean the dishes have loaded.
		assertTrue(backend.waitFor(() -> dishes.getAdapter().getCount() > dishes.getFooterViewsCount()));
		// Logged out: the ordering bar is gone, scan is shown, and each row's add button is
		// invisible.
		assertEquals(View.GONE, menu.findViewById(R.id.dish_linear_bottom).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.scanButton).getVisibility());
		assertEquals(View.INVISIBLE, rowView(dishes, 0).findViewById(R.id.btn_add_dishes).getVisibility());

		clickRow(dishes, 1);
		OrderDishesDetailActivity dish = backend.next(OrderDishesDetailActivity.class);
		assertTrue(backend.waitFor(() -> text(dish, R.id.nameView).equals("白切鸡 ")));
		assertEquals("88元/只", text(dish, R.id.priceView));
		assertEquals(View.INVISIBLE, dish.findViewById(R.id.plusButton).getVisibility());
		assertEquals(View.INVISIBLE, dish.findViewById(R.id.subimtButton).getVisibility());
	}

	@Test
	public void historyContinuesItsOrder() {
		backend.signIn("13800000000");
		DishesListActivity list = history("3");
		assertEquals("祖庙老字号茶楼", text(list, R.id.res_name));
		assertEquals("合计：44元", text(list, R.id.review_total));
		// Continuing closes the history list and opens the menu for that order's restaurant.
		list.findViewById(R.id.continueOrderButton).performClick();
		assertTrue(backend.waitFor(list::isFinishing));
		OrderDishesActivity menu = backend.next(OrderDishesActivity.class);
		ListView dishes = dishes(menu);
		assertTrue(backend.waitFor(() -> dishes.getAdapter().getCount() > dishes.getFooterViewsCount()));
		rowView(dishes, 2).findViewById(R.id.plusButton).performClick();
		menu.findViewById(R.id.okView).performClick();
		backend.next(OrderedDishesActivity.class).findViewById(R.id.submitButton).performClick();
		// the dish goes to the order continued, beside what it had
		Row order = backend.store().order("3");
		// Two dishes: the one the order had plus the one added.
		assertTrue(backend.waitFor(() -> order.maps("dishes").size() == 2));
		assertEquals("10", order.maps("dishes").get(1).get("dish_id"));
	}

	@Test
	public void reviewOfADishIsKeptAndShown() {
		backend.signIn("13800000000");
		RestaurantHomeActivity home = restaurant("1");
		byText(home, "点评").performClick();
		ListView orders = (ListView) backend.next(ReviewSelectActivity.class).findViewById(R.id.dishRecordListView);
		// The adapter is null until the orders load; exactly one order here has dishes to review.
		assertTrue(backend.waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1));
		rowView(orders, 0).findViewById(R.id.goReviewButton).performClick();
		DishesListActivity list = backend.next(DishesListActivity.class);
		ListView dishes = (ListView) list.findViewById(R.id.dishes_review_list);
		assertTrue(backend.waitFor(() -> dishes.getAdapter() != null && dishes.getAdapter().getCount() == 4));
		View fish = rowView(dishes, 0);
		assertEquals("顺德鱼生", text(fish.findViewById(R.id.nameView)));
		// A zhan sets `goal` "1" on the order's first dish and hides that row's tan button.
		fish.findViewById(R.id.zhanButton).performClick();
		assertTrue(backend.waitFor(() -> "1".equals(backend.store().order("2").maps("dishes").get(0).get("goal"))));
		assertTrue(backend.waitFor(() -> fish.findViewById(R.id.tanButton).getVisibility() == View.GONE));
		// a dish's own comment goes as 点评 (goal 3), not as 踩
		View second = rowView(dishes, 1);
		second.findViewById(R.id.pingButton).performClick();
		((TextView) second.findViewById(R.id.review_dish_edit)).setText("分量足");
		second.findViewById(R.id.commit_dish_comment).performClick();
		// The zhan above already put one entry in `reviews`, so this comment makes two.
		assertTrue(backend.waitFor(() -> backend.store().reviews.size() == 2));
		assertEquals("3 分量足", backend.store().reviews.get(1).get("goal") + " " + backend.store().reviews.get(1).get("content"));

		((TextView) list.findViewById(R.id.reviewEdit)).setText("鱼生很新鲜");
		// The whole-order review is a third entry with the text typed into `reviewEdit`.
		list.findViewById(R.id.okButton).performClick();
		assertTrue(backend.waitFor(() -> backend.store().reviews.size() == 3));
		assertEquals("鱼生很新鲜", backend.store().reviews.get(2).get("content"));

		// shown again when the order is opened from the history
		View again = rowView((ListView) history("2").findViewById(R.id.dishes_review_list), 0);
		// Reopened from the history, the liked dish can't be liked again, and tan stays hidden.
		assertEquals(false, again.findViewById(R.id.zhanButton).isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.tanButton).getVisibility());
	}

	@Test
	public void reviewFromTheLocalHistoryOfAnOrder() {
		backend.signIn("13800000000");
		// the guest is at the table of booking 1 already
		backend.store().order("1").put("book_date", Store.today());
		backend.store().order("1").put("receive_time", "00:00");
		OrderDishesActivity menu = menu("1", R.id.orderModeButton);
		rowView(dishes(menu), 1).findViewById(R.id.plusButton).performClick();
		menu.findViewById(R.id.okView).performClick();
		OrderedDishesActivity cart = backend.next(OrderedDishesActivity.class);
		cart.findViewById(R.id.submitButton).performClick();
		assertTrue(backend.waitFor(cart::isFinishing));

		RestaurantHomeActivity home = restaurant("1");
		// The restaurant home sums this phone's orders there: 1 dish, 88元.
		assertTrue(text(home, R.id.orderHistoryView).endsWith("您在本店点了1个菜，合计88元"));
		home.findViewById(R.id.orderHistoryView).performClick();
		ReviewActivity review = backend.next(ReviewActivity.class);
		ListView dishes = (ListView) review.findViewById(R.id.newList);
		View chicken = rowView(dishes, 0);
		assertEquals("白切鸡", text(chicken.findViewById(R.id.nameView)));
		chicken.findViewById(R.id.tanButton).performClick();
		// A tan sets `goal` "2" on order 1's dish and hides that row's zhan button.
		assertTrue(backend.waitFor(() -> "2".equals(backend.store().order("1").maps("dishes").get(0).get("goal"))));
		assertTrue(backend.waitFor(() -> chicken.findViewById(R.id.zhanButton).getVisibility() == View.GONE));

		// kept in order.db: the row shows its 踩 when opened again
		restaurant("1").findViewById(R.id.orderHistoryView).performClick();
		View again = rowView((ListView) backend.next(ReviewActivity.class).findViewById(R.id.newList), 0);
		assertEquals(false, again.findViewById(R.id.tanButton).isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.zhanButton).getVisibility());
	}
}
