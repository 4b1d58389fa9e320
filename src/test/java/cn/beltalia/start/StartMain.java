/*
 * Starts a BackendServer on the given port, prepares what StartWindow needs, runs StartWindow as a
 * JUnit class and exits with its outcome. Values pass to StartWindow only through the system
 * properties start.activity, start.server and start.codes, so all three must be set before the
 * JUnit run. Before that run, it writes a QR image for every table and every unpaid bill in the
 * server's store into target/scan-codes. A failed run prints each failure's trace and exits with
 * 1.
 */
package cn.beltalia.start;

import cn.beltalia.server.BackendServer;
import cn.beltalia.server.Row;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * README's start command: starts the backend stand-in on 127.0.0.1 and shows the app under Robolectric,
 * its host here, in a window (StartWindow). Args: [activity class name] [stand-in port, 0 = any].
 */
public final class StartMain {
	public static void main(String[] args) throws Exception {
		if (args.length > 0 && !args[0].isEmpty()) {
			System.setProperty("start.activity", args[0]);
		}
		// A non-numeric second argument throws NumberFormatException before anything is started.
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		// Robolectric sets java.awt.headless=true while it sets up; AWT reads that property once,
		// so ask it first (needs DISPLAY, e.g. xvfb-run).
		if (java.awt.GraphicsEnvironment.isHeadless()) {
			throw new IllegalStateException("no display: run under X or xvfb-run");
		}
		// Loading the toolkit now initialises AWT while the headless property is still false, so
		// Robolectric's later change no longer affects it.
		java.awt.Toolkit.getDefaultToolkit();
		BackendServer server = BackendServer.start(port);
		System.setProperty("start.server", server.baseUrl());
		System.out.println("backend stand-in: " + server.baseUrl());
		// the QR codes on the stand-in's tables and its unpaid bills: 扫一扫 "scans" one chosen in the file dialog
		File codes = new File("target/scan-codes");
		// The mkdirs result is ignored, so an existing folder is reused and images with the same
		// name are written again on each start.
		codes.mkdirs();
		for (Row t : server.store().tables) {
			// Both fields are quoted strings; for res_id 3 and tableId 12 the image table-3-12.png
			// holds {"resId":"3","tableId":"12"}.
			qr("{\"resId\":\"" + t.s("res_id") + "\",\"tableId\":\"" + t.s("tableId") + "\"}",
					new File(codes, "table-" + t.s("res_id") + "-" + t.s("tableId") + ".png"));
		}
		for (Row b : server.store().bills) {
			// Only bills whose paid field is exactly "0" get a code. eid and memberId are written
			// unquoted, so their text must already be valid JSON numbers, and memberId takes the
			// bill's res_id.
			if ("0".equals(b.s("paid"))) {
				qr("{\"eid\":" + b.s("eid") + ",\"memberId\":" + b.s("res_id") + ",\"vouchers\":0,\"long_order_id\":\"" + b.s("long_order_id") + "\"}",
						new File(codes, "bill-" + b.s("long_order_id") + ".png"));
			}
		}
		System.setProperty("start.codes", codes.getAbsolutePath());
		System.out.println("scan codes: " + codes.getAbsolutePath());
		// Blocks until StartWindow.show returns, which happens when its window closes or its
		// activity stack empties.
		Result r = new JUnitCore().run(StartWindow.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		// The server is stopped only after the JUnit run has returned.
		server.stop();
		// System.exit also ends the AWT threads, which would otherwise keep the JVM running.
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	private static void qr(String text, File file) throws Exception {
		// The 240 by 240 size is in pixels; each cell of the matrix becomes one image pixel.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				// A set cell is painted black and a clear cell white.
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		ImageIO.write(img, "png", file);
	}
}
