/*
 * Drives the app's scan flows under Robolectric against the in-process backend of BackendRule. A
 * scan button opens CaptureActivity, its result is handed back to the calling activity with
 * receiveResult, and the test then follows the activities the app starts and checks the rows in
 * backend.store(). One path renders a real QR picture to a temporary PNG and lets CaptureActivity
 * decode it from a picker result. The other paths skip decoding and pass the "result" extra
 * straight to the caller through scanned. Every test but the logged-out one signs in first,
 * because the app sends a scan without a login to the login screen.
 */
package cn.beltalia.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.beltalia.BackendRule;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.server.Row;
import cn.beltalia.ui.BarCodeActivity;
import cn.beltalia.ui.MineLoginActvity;
import cn.beltalia.ui.VipBillDatailActivity;
import cn.beltalia.ui.OrderDishesActivity;

/** The QR code on a table, scanned from the three scan buttons, and the other codes a scan may hold. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	/**
	 * Backend whose state the tests read through store() and whose next and waitFor follow the
	 * screens; as a JUnit rule it is made anew for each test.
	 */
	@Rule
	public BackendRule backend = new BackendRule();
	/**
	 * Holds the generated QR picture; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 34: 扫一扫 on the home page, a picture of the table's code, the table is taken and ordering opens. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scanTableCodeBooksThatTable() throws Exception {
		backend.signIn("13800000000");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Activities started while MainActivity was set up are dropped, so the next started
		// activity is the one the scan button opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		main.findViewById(R.id.scanButton).performClick();
		CaptureActivity capture = backend.next(CaptureActivity.class);
		BookingTest.click(capture, "选择图片");
		// Choosing a picture starts an ACTION_GET_CONTENT picker for a result; the test plays the
		// picker below.
		ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Cleared again so that later lookups see what follows the decode, not the picker's
		// intent.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The picker's answer is a file URI of a real QR image, which CaptureActivity decodes in
		// the NATIVE graphics mode this test runs in.
		shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(qr("{\"resId\":\"1\",\"tableId\":\"3\"}"))));
		// A successful decode finishes the capture screen with a result set.
		assertTrue(capture.isFinishing());
		// Robolectric does not deliver a finished activity's result to its caller, so the code and
		// intent are copied over by hand.
		shadowOf(main).receiveResult(new Intent(main, CaptureActivity.class), shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());

		// A table code goes through BarCodeActivity, which books the table asynchronously; the
		// wait ends once it starts the next screen.
		backend.next(BarCodeActivity.class);
		assertTrue(backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		// Ordering opens for the restaurant named by the code's resId.
		assertEquals("1", backend.next(OrderDishesActivity.class).getIntent().getStringExtra("restaurantID"));
		// The newest order row is the one this scan booked.
		Row order = backend.store().orders.get(backend.store().orders.size() - 1);
		// Joined into one string so a single assertion shows every field: userId 1, tableId 3 from
		// the code, isScan 1, status 2 and res_id 1.
		assertEquals("1 3 1 2 1", order.s("userId") + " " + order.s("tableId") + " " + order.s("isScan") + " "
				+ order.s("status") + " " + order.s("res_id"));
	}

	/** The restaurants tab's 扫一扫 hands a bill code (ScanResultBean) to paying it with the member card. */
	@Test
	public void scanBillCodeOpensTheBill() {
		backend.signIn("13800000000");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_restaurant).performClick();
		// Idling runs the pending tab switch, so findFragmentByTag can return RestaurantFragment
		// with its view.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		main.getSupportFragmentManager().findFragmentByTag("RestaurantFragment").getView().findViewById(R.id.scanButton).performClick();
		scanned(main, "{\"eid\":1,\"memberId\":5,\"vouchers\":2,\"long_order_id\":\"201901010001\"}");
		Intent bill = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Every field of the code must arrive as an extra: eid and memberId as strings, vouchers
		// as an int, and MARKFOROK set to 1.
		assertEquals(VipBillDatailActivity.class.getName() + " 1 1 5 201901010001 2", bill.getComponent().getClassName() + " "
				+ bill.getIntExtra("MARKFOROK", 0) + " " + bill.getStringExtra("EID") + " " + bill.getStringExtra("MEMBERID") + " "
				+ bill.getStringExtra("LONGORDERID") + " " + bill.getIntExtra("VOUCHERS", 0));
	}

	/** From the menu's 扫一扫: a code that is no code of ours is refused; a table that is taken is refused by the server. */
	@Test
	public void scanRefusals() {
		backend.signIn("13800000000");
		// Opened directly for restaurant 1, so the menu screen's own scan button is the one
		// pressed.
		OrderDishesActivity menu = Robolectric.buildActivity(OrderDishesActivity.class,
				new Intent().putExtra("restaurantID", "1").putExtra("isJustScan", true)).setup().get();
		menu.findViewById(R.id.scanButton).performClick();
		// A plain URL is not one of the app's JSON codes, so it is refused with a toast and
		// nothing is booked.
		scanned(menu, "http://example.com/");
		assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
		// An order by user 2 at table 3 for today and the current minute, so the server finds that
		// table taken.
		backend.store().orders.add(Row.of("orderId", "9", "userId", "2", "res_id", "1", "tableId", "3",
				"book_date", java.time.LocalDate.now().toString(), "receive_time", java.time.LocalTime.now().toString().substring(0, 5), "status", "2"));
		// The refused booking must not add a row, so the count is taken first.
		int before = backend.store().orders.size();
		menu.findViewById(R.id.scanButton).performClick();
		scanned(menu, "{\"resId\":\"1\",\"tableId\":\"3\"}");
		BarCodeActivity bar = backend.next(BarCodeActivity.class);
		// BarCodeActivity finishes after the server refuses; the toast then holds the refusal
		// message.
		assertTrue(backend.waitFor(bar::isFinishing));
		assertEquals("预订失败,数据库出错", ShadowToast.getTextOfLatestToast());
		assertEquals(before, backend.store().orders.size());
		// After a refusal no ordering screen is started.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Scanning needs a login. */
	@Test
	public void scanLoggedOutLeadsToLogin() {
		// Not signed in, so the scan button must open login instead of CaptureActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.scanButton).performClick();
		backend.next(MineLoginActvity.class);
	}

	/** CaptureActivity (opened by the scan button just pressed) read this text; its result goes back to the caller. */
	private void scanned(Activity caller, String text) {
		// The intent comes from the application's queue of started activities, so anything started
		// earlier and not yet taken would be returned instead.
		Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		// Skips decoding: the text comes back under the "result" extra with RESULT_OK, the way
		// CaptureActivity answers its caller.
		shadowOf(caller).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("result", text));
	}

	/** A QR code picture of the text, as a phone's camera would see it. */
	private File qr(String text) throws Exception {
		// The matrix is 300 by 300 pixels; each set bit is a dark pixel of the code.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				// Set bits become black and the rest white, giving a plain black-on-white code.
				image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
			}
		}
		// TemporaryFolder.newFile fails if the name already exists, so this works once per test.
		File file = folder.newFile("qr.png");
		ImageIO.write(image, "png", file);
		return file;
	}
}
