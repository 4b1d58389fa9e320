/*
 * Robolectric tests book, browse, list, cancel and rebook tables by clicking through the real
 * booking screens, then read the orders in BackendRule's store. The helpers at the bottom form the
 * shared path. home() opens a restaurant page; form() goes through 订座 and time() to the booking
 * form; myBookings() opens the bookings list from 我的. started() and backend.next turn each started
 * intent into the next activity. Views are found by their visible text (find, shown, click, row,
 * clickRow), so the assertions depend on the exact labels the screens render. A result from a
 * picked table is handed back to the form by hand with receiveResult.
 */
package cn.beltalia.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;

import cn.beltalia.BackendRule;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.adapter.BookingDatetimeAdatper;
import cn.beltalia.server.Row;
import cn.beltalia.server.Store;
import cn.beltalia.start.StartWindow;
import cn.beltalia.ui.BookSeatMsgActivity;
import cn.beltalia.ui.BookingCofirmActivity;
import cn.beltalia.ui.BookingNowActivity;
import cn.beltalia.ui.BookingSeatDetailActivity;
import cn.beltalia.ui.BookingSeatsActivity;
import cn.beltalia.ui.BookingSeatsOnLineActivity;
import cn.beltalia.ui.MineLoginActvity;
import cn.beltalia.ui.OrderDishesModeActivity;
import cn.beltalia.ui.OrdersSelectActivity;
import cn.beltalia.ui.RestaurantHomeActivity;
import cn.beltalia.ui.TableRecordActivity;
import cn.beltalia.ui.ValidTableCancelActivity;

/** Booking a table, through the real screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Computed once, when the class loads. Every booking is made for tomorrow, and time() must
	 * pick the same day from the grid; a run that crosses midnight would make the two disagree.
	 */
	static final String TOMORROW = LocalDate.now().plusDays(1).toString();

	/** 31: 订座 on the restaurant's page, a time tomorrow, a room picked from the free ones, then my bookings. */
	@Test
	public void bookOnlineShowsInMyBookings() {
		backend.signIn("13800000000");
		// Restaurant 1 takes online bookings; form() ends on the booking form for tomorrow at
		// 19:00.
		BookSeatMsgActivity form = form("1", "19");
		// Choosing 包间 limits the offered tables to rooms, which the tip confirms as 2 rooms and 0
		// hall tables.
		click(form, "包间");
		form.findViewById(R.id.btn_book_seat_select_table).performClick();
		BookingSeatsOnLineActivity online = started(BookingSeatsOnLineActivity.class);
		assertTrue(text(online, R.id.tableTipView).endsWith("有2个包间，0个大厅桌子"));
		// The row's button picks the table and sets a result on the online list; receiveResult
		// hands that result back to the form, since the two activities were built separately.
		rowButton(online, "芙蓉厅").performClick();
		shadowOf(form).receiveResult(new Intent(form, BookingSeatsOnLineActivity.class),
				shadowOf(online).getResultCode(), shadowOf(online).getResultIntent());
		assertEquals("芙蓉厅", text(form, R.id.btn_book_seat_select_table));
		((TextView) form.findViewById(R.id.peopleEdit)).setText("6");
		((TextView) form.findViewById(R.id.remarkEdit)).setText("靠窗");
		form.findViewById(R.id.submitButton).performClick();

		TableRecordActivity record = started(TableRecordActivity.class);
		Row order = last();
		// remarks joins the chosen table name with the typed remark, remarks2 holds the room type
		// and con_number the party size.
		assertEquals(TOMORROW + " 19:00 期望的餐位：芙蓉厅。备注：靠窗 包间 6", order.s("book_date") + " " + order.s("receive_time") + " "
				+ order.s("remarks") + " " + order.s("remarks2") + " " + order.s("con_number"));
		// The record list loads asynchronously, so the new booking is waited for by its row text.
		assertTrue(backend.waitFor(() -> shown(record, "您于" + TOMORROW + " 19:00预订了本店。")));
	}

	/** 32: a free table's page, 预订, the confirm form, then on to ordering; the table is no longer offered for that time. */
	@Test
	public void bookChosenTableGoesOnToOrderAndTakesIt() {
		backend.signIn("13800000000");
		BookSeatMsgActivity form = form("1", "19");
		form.findViewById(R.id.btn_book_seat_select_table).performClick();
		BookingSeatsOnLineActivity online = started(BookingSeatsOnLineActivity.class);
		// Clicking the row body, not its button, opens the table's page.
		clickRow(online, "大厅A1");
		BookingSeatDetailActivity detail = backend.next(BookingSeatDetailActivity.class);
		assertEquals("大厅A1", text(detail, R.id.nameView));
		detail.findViewById(R.id.bookingButton).performClick();
		BookingCofirmActivity confirm = backend.next(BookingCofirmActivity.class);
		((TextView) confirm.findViewById(R.id.peopleEdit)).setText("2");
		confirm.findViewById(R.id.submitButton).performClick();
		started(OrderDishesModeActivity.class);
		Row order = last();
		// 3 is 大厅A1's tableId in the store.
		assertEquals("3 " + TOMORROW + " 19:00", order.s("tableId") + " " + order.s("book_date") + " " + order.s("receive_time"));

		// A second pass for the same time finds the table taken: one hall table is left, and 大厅A1
		// is not among them.
		form = form("1", "19");
		form.findViewById(R.id.btn_book_seat_select_table).performClick();
		online = started(BookingSeatsOnLineActivity.class);
		assertTrue(text(online, R.id.tableTipView).endsWith("有2个包间，1个大厅桌子"));
		assertFalse(shown(online, "大厅A1"));
	}

	/** 33: a restaurant that takes bookings by phone: its tables, the call button, a table's page, the dialer. */
	@Test
	public void browseTablesAndBookByPhone() {
		// Restaurant 3 takes bookings by phone, so 订座 opens the plain table list, and no login is
		// needed.
		click(home("3"), "订座");
		BookingSeatsActivity seats = backend.next(BookingSeatsActivity.class);
		assertTrue(backend.waitFor(() -> shown(seats, "海景房")));
		// The row's button dials the restaurant and also logs a telephone behaviour; the log
		// arrives asynchronously.
		rowButton(seats, "海景房").performClick();
		assertDial();
		assertTrue(backend.waitFor(() -> !backend.store().logs.isEmpty()));
		assertEquals("telephone", backend.store().logs.get(0).s("behaviorName"));
		clickRow(seats, "海景房");
		BookingSeatDetailActivity detail = backend.next(BookingSeatDetailActivity.class);
		// For a phone-booking restaurant, the detail page's booking button becomes a call button
		// that dials the same number.
		assertEquals("打电话", text(detail, R.id.bookingButton));
		detail.findViewById(R.id.bookingButton).performClick();
		assertDial();
	}

	/** 35: 我的 → 我的订座 lists the bookings; one opens with the table the restaurant gave it. */
	@Test
	public void myBookingsAndOneInDetail() {
		backend.signIn("13800000000");
		TableRecordActivity record = myBookings().get();
		String row = "您于" + TOMORROW + " 09:00预订了本店。";
		// This user's store data already holds bookings for tomorrow at 09:00 and for two days on
		// at 18:30, and both are listed.
		assertTrue(shown(record, "您于" + LocalDate.now().plusDays(2) + " 18:30预订了本店。"));
		clickRow(record, row);
		OrdersSelectActivity one = backend.next(OrdersSelectActivity.class);
		assertTrue(backend.waitFor(() -> shown(one, "给您安排的餐位：雅座1号(1桌6人)")));
		assertEquals("您预订了" + TOMORROW + " 09:00的餐位", text(one, R.id.order_book_msg));
		// This booking's page hides the cancel button; the fresh booking in
		// cancelBookingFreesItsTable shows one.
		assertFalse(one.findViewById(R.id.btn_cancel_order).isShown());
	}

	/** 36: a new user cancels the one booking of a table: it leaves my bookings and the table is offered again. */
	@Test
	public void cancelBookingFreesItsTable() {
		backend.signIn("13900000000");
		Store s = backend.store();
		// A second user's only booking, of table 1 (牡丹厅) for tomorrow at 19:00 with status 0, is
		// put straight into the store.
		s.orders.add(Row.of("orderId", "9", "userId", "2", "res_id", "1", "tableId", "1", "book_date", TOMORROW,
				"receive_time", "19:00", "con_name", "李", "con_phone", "13900000000", "con_number", "8", "remarks", "",
				"remarks2", "", "isScan", "0", "status", "0", "create_time", Store.now(), "dishes", new ArrayList<Object>()));
		ActivityController<TableRecordActivity> record = myBookings();
		String row = "您于" + TOMORROW + " 19:00预订了本店。";
		clickRow(record.get(), row);
		// Pausing and stopping the list here lets the test restart it later, after the cancel, and
		// see the list without the row.
		record.pause().stop();
		OrdersSelectActivity one = backend.next(OrdersSelectActivity.class);
		assertTrue(backend.waitFor(() -> one.findViewById(R.id.btn_cancel_order).isShown()));
		one.findViewById(R.id.btn_cancel_order).performClick();
		ValidTableCancelActivity cancel = backend.next(ValidTableCancelActivity.class);
		// The cancel screen shows the booked table's details, which load asynchronously.
		assertTrue(backend.waitFor(() -> text(cancel, R.id.tableView).startsWith("12人桌有套间")));
		cancel.findViewById(R.id.cancelButton).performClick();
		// Cancelling closes both the cancel screen and the booking's page; the order's status
		// becomes 3.
		assertTrue(backend.waitFor(() -> cancel.isFinishing() && one.isFinishing()));
		assertEquals("取消预订成功 3", ShadowToast.getTextOfLatestToast() + " " + s.order("9").s("status"));
		record.restart().start().resume();
		assertTrue(backend.waitFor(() -> !shown(record.get(), row)));

		// 牡丹厅, the freed table 1, is offered again for tomorrow at 19:00.
		BookSeatMsgActivity form = form("1", "19");
		form.findViewById(R.id.btn_book_seat_select_table).performClick();
		assertTrue(shown(started(BookingSeatsOnLineActivity.class), "牡丹厅"));
	}

	/** 37: 修改预订时间 cancels the booking and books the new time: one booking left, at the new time. */
	@Test
	public void changeBookingTime() {
		backend.signIn("13800000000");
		String old = "您于" + LocalDate.now().plusDays(2) + " 18:30预订了本店。";
		clickRow(myBookings().get(), old);
		OrdersSelectActivity one = backend.next(OrdersSelectActivity.class);
		one.findViewById(R.id.modifyBookTimeButton).performClick();
		// modifyBookTimeButton leads to BookingNowActivity, where tomorrow at 20:00 is picked.
		BookSeatMsgActivity form = time(started(BookingNowActivity.class), "20");
		((TextView) form.findViewById(R.id.peopleEdit)).setText("6");
		form.findViewById(R.id.submitButton).performClick();
		TableRecordActivity record = started(TableRecordActivity.class);
		assertTrue(backend.waitFor(() -> shown(record, "您于" + TOMORROW + " 20:00预订了本店。")));
		assertFalse(shown(record, old));
		// Counts user 1's bookings at restaurant 1 that are not cancelled (status 3) and are dated
		// tomorrow or later. ISO dates compare correctly as strings. Exactly one must remain, and
		// order 1, the old booking, must be cancelled.
		int open = 0;
		for (Row o : Store.all(backend.store().orders, "res_id", "1")) {
			open += o.s("userId").equals("1") && !o.s("status").equals("3") && o.s("book_date").compareTo(TOMORROW) >= 0 ? 1 : 0;
		}
		assertEquals("3 1", backend.store().order("1").s("status") + " " + open);
	}

	/** Booking needs a login: 订座 of an online-booking restaurant leads to the login. */
	@Test
	public void bookingLoggedOutLeadsToLogin() {
		// Restaurant 1 books online, so while logged out its 订座 leads to the login screen.
		click(home("1"), "订座");
		backend.next(MineLoginActvity.class);
	}

	/** The time is checked against the opening hours; the form wants a party size (at most 10000). */
	@Test
	public void bookingFormRules() {
		backend.signIn("13800000000");
		int before = backend.store().orders.size();
		click(home("1"), "订座");
		BookingNowActivity now = backend.next(BookingNowActivity.class);
		((TextView) now.findViewById(R.id.hourView)).setText("15");
		now.findViewById(R.id.submitButton).performClick();
		assertEquals("已超出营业时间段，请选择有效的就餐时间.", ShadowToast.getTextOfLatestToast());
		BookSeatMsgActivity form = time(now, "19");
		form.findViewById(R.id.submitButton).performClick();
		assertEquals("请填写到达人数.", ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.peopleEdit)).setText("10001");
		form.findViewById(R.id.submitButton).performClick();
		assertEquals("人数最大为10000", ShadowToast.getTextOfLatestToast());
		// None of the refused submissions added an order.
		assertEquals(before, backend.store().orders.size());
	}

	/** A table taken by someone else while the form was open is refused (1507) and nothing goes on. */
	@Test
	public void tableTakenMeanwhileIsRefused() {
		backend.signIn("13800000000");
		BookSeatMsgActivity form = form("1", "19");
		form.findViewById(R.id.btn_book_seat_select_table).performClick();
		clickRow(started(BookingSeatsOnLineActivity.class), "牡丹厅");
		backend.next(BookingSeatDetailActivity.class).findViewById(R.id.bookingButton).performClick();
		BookingCofirmActivity confirm = backend.next(BookingCofirmActivity.class);
		// Another user's booking of table 1 tomorrow at 20:00 is added while the confirm form is
		// open; the 19:00 booking is refused even though the times differ by an hour.
		Row other = Row.of("orderId", "9", "userId", "2", "res_id", "1", "tableId", "1", "book_date", TOMORROW,
				"receive_time", "20:00", "status", "0");
		backend.store().orders.add(other);
		((TextView) confirm.findViewById(R.id.peopleEdit)).setText("2");
		confirm.findViewById(R.id.submitButton).performClick();
		assertTrue(backend.waitFor(() -> "预订失败,数据库出错".equals(ShadowToast.getTextOfLatestToast())));
		// The last order is still the other one, so nothing was added.
		assertEquals(other, last());
		assertFalse(confirm.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	/** The restaurant's page as its list opens it, once its details are in. */
	private RestaurantHomeActivity home(String resId) {
		RestaurantHomeActivity home = Robolectric.buildActivity(RestaurantHomeActivity.class,
				new Intent().putExtra("restaurantID", resId)).setup().get();
		// The phone line appearing is taken as the sign that the restaurant's details have loaded,
		// so 订座 is present and has its data.
		assertTrue(backend.waitFor(() -> text(home, R.id.tel1View).startsWith("电话：")));
		return home;
	}

	/** From the restaurant's page through 订座 and a time tomorrow to the booking form. */
	private BookSeatMsgActivity form(String resId, String hour) {
		click(home(resId), "订座");
		return time(backend.next(BookingNowActivity.class), hour);
	}

	/** Tomorrow at hour:00, then 下一步. */
	private BookSeatMsgActivity time(BookingNowActivity now, String hour) {
		GridView grid = (GridView) now.findViewById(R.id.datetimeGridView);
		// getTodayIndex gives today's cell in the date grid, and +1 is tomorrow: if today is cell
		// 3, cell 4 is clicked. The position doubles as the item id in the click.
		int tomorrow = ((BookingDatetimeAdatper) grid.getAdapter()).getTodayIndex() + 1;
		grid.performItemClick(grid.getAdapter().getView(tomorrow, null, grid), tomorrow, tomorrow);
		((TextView) now.findViewById(R.id.hourView)).setText(hour);
		((TextView) now.findViewById(R.id.minuteView)).setText("00");
		now.findViewById(R.id.submitButton).performClick();
		return backend.next(BookSeatMsgActivity.class);
	}

	/** 我的 → 我的订座, once the bookings are listed. */
	private ActivityController<TableRecordActivity> myBookings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_mine).performClick();
		// Idling lets the 我的 page settle; the queue is then cleared, so the next started intent is
		// the one from the bookings row.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		main.findViewById(R.id.mine_table_book_linear).performClick();
		// The intent is taken off the queue, checked for its target, then passed through
		// StartWindow.copy to build the list activity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TableRecordActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<TableRecordActivity> record = Robolectric.buildActivity(TableRecordActivity.class,
				StartWindow.copy(intent)).setup();
		// The controller, not the activity, is returned, so cancelBookingFreesItsTable can pause
		// and restart the list.
		assertTrue(backend.waitFor(() -> record.get().findViewById(R.id.recordListView).isShown()));
		return record;
	}

	/** Waits until the app starts an activity and opens it. */
	private <T extends Activity> T started(Class<T> cls) {
		assertTrue(cls.getSimpleName(), backend.waitFor(() -> {
			// Only the head of the queue is looked at. An intent for another class queued first
			// makes this wait fail, with the class's simple name as the failure message.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(cls.getName());
		}));
		return backend.next(cls);
	}

	private Row last() {
		// The newest order is taken to be the last in the list; an empty list throws.
		return backend.store().orders.get(backend.store().orders.size() - 1);
	}

	private static void assertDial() {
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Action and data are joined into one string, so a single assertion checks both.
		assertEquals(Intent.ACTION_DIAL + " tel:0757-86660001", dial.getAction() + " " + dial.getData());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View find(View v, String text) {
		// Depth-first search for a visible TextView (buttons included) whose trimmed text equals
		// the argument exactly. The first match in child order wins, and null means none was
		// found.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()) && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static boolean shown(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text) != null;
	}

	static void click(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
	}

	/** The list row that shows a text. */
	static View row(Activity a, String text) {
		View row = find(a.getWindow().getDecorView(), text);
		assertNotNull(text, row);
		// Climbs to the view directly inside the ListView, which is the row; a view not inside a
		// ListView ends in an exception once the climb passes the root.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	static View rowButton(Activity a, String text) {
		// isView is the row's own button, as opposed to the row body that clickRow taps.
		return row(a, text).findViewById(R.id.isView);
	}

	static void clickRow(Activity a, String text) {
		View row = row(a, text);
		ListView list = (ListView) row.getParent();
		// The adapter position also serves as the id, so the list's item click listener sees a tap
		// on that row.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, position);
	}
}
