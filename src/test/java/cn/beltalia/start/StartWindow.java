/*
 * Runs the app inside one JUnit test, show, which loops until the activity stack is empty or the
 * window is closed. Swing listeners and a stdin reader thread only put Runnables on the input
 * queue. Each round the test thread runs those Runnables, advances the main looper by 50 ms, joins
 * Wi-Fi, opens the activities the app started and removes finished ones. It then draws the top
 * activity and its overlay windows into a BufferedImage, which the Swing thread puts in a label.
 * All Android objects are touched only on the test thread. The screens list is the back stack:
 * open pushes onto it, and finished removes from it and hands results to the screen below.
 */
package cn.beltalia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.beltalia.util.PreferencesUtil;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The host part of the start command (not a unit test: surefire skips the name). Shows the top activity
 * and its dialogs in a Swing window, forwards clicks, typed keys and Back (Esc or the button), follows the
 * activities the app starts and hands their results back. Picking or shooting a picture opens a file chooser
 * (the gallery and camera here); other intents for other apps are only printed (a share sheet as its text).
 * A line of JSON on standard input is delivered as a push message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = HostWebView.class)
public class StartWindow {
	/**
	 * One entry of the back stack: its controller, the intent it was started with (sent back as
	 * the request when its result is delivered) and its request code, which is -1 when no result
	 * is expected.
	 */
	private static final class Screen {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
	}

	/**
	 * The last entry is the top; top() fails on an empty list, which is why the loop stops as soon
	 * as this is empty.
	 */
	private final List<Screen> screens = new ArrayList<>();
	/**
	 * Concurrent because the Swing event thread and the stdin reader add to it, while only the
	 * loop on the test thread drains it.
	 */
	private final ConcurrentLinkedQueue<Runnable> input = new ConcurrentLinkedQueue<>();
	private Application app;
	private JFrame frame;
	/**
	 * The notification that the status line last showed; a click on the status line sends its
	 * content intent.
	 */
	private Notification notice;
	/**
	 * Keyed by identity, each live notification maps to the number it got when first seen; seen
	 * holds the last number given.
	 */
	private final Map<Notification, Integer> posted = new IdentityHashMap<>();
	/**
	 * Whether the status line currently shows a notification, so that a cancelled one can be
	 * blanked out.
	 */
	private boolean noticeShown;
	private int seen;
	/**
	 * The last enabled-network pair connect acted on; it is compared by reference, so each pair is
	 * handled only once.
	 */
	private Pair<Integer, Boolean> enabled;
	/**
	 * The window that got the last press and the time of that press, which all following moves and
	 * the release reuse.
	 */
	private View touched;
	private long downTime;
	/**
	 * The next push number, used as notification id, PendingIntent request code and message-id
	 * suffix.
	 */
	private int pushes;

	@Test
	public void show() throws Exception {
		app = RuntimeEnvironment.getApplication();
		readPushes();
		// The server URL comes from StartMain and is stored before any activity starts, so the
		// first request already goes there.
		PreferencesUtil.getInstance(app).setValue("key_post_url", System.getProperty("start.server"));
		// the host device stands in 佛山 (network location), so the app's 附近餐馆 sort has a place to start from
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(23.03);
		here.setLongitude(113.11);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// Registers MediaScanner under the media store authority, so calls the app makes to the
		// media store reach it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		wifi();
		String name = System.getProperty("start.activity", "cn.beltalia.ui.newUI.NewGuideActivity");
		// Request code -1: the first screen returns no result to anyone.
		open(new Intent().setComponent(new ComponentName(app, name)), -1);

		final JLabel screen = new JLabel();
		final JLabel status = new JLabel(" ");
		frame = new JFrame("cn.beltalia");
		// The window is built on the Swing thread; invokeAndWait keeps the loop from starting
		// before the listeners exist.
		SwingUtilities.invokeAndWait(() -> {
			// Closing the window disposes it, which makes isDisplayable false and ends the loop.
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			java.awt.event.MouseAdapter finger = new java.awt.event.MouseAdapter() {
				@Override public void mousePressed(java.awt.event.MouseEvent e) {
					// Label coordinates go on as screen pixels, because the image is drawn one
					// Android pixel per Swing pixel.
					input.add(() -> touch(MotionEvent.ACTION_DOWN, e.getX(), e.getY()));
				}
				@Override public void mouseDragged(java.awt.event.MouseEvent e) {
					input.add(() -> touch(MotionEvent.ACTION_MOVE, e.getX(), e.getY()));
				}
				@Override public void mouseReleased(java.awt.event.MouseEvent e) {
					input.add(() -> touch(MotionEvent.ACTION_UP, e.getX(), e.getY()));
				}
			};
			screen.addMouseListener(finger);
			screen.addMouseMotionListener(finger);
			screen.addMouseWheelListener(e -> input.add(() -> scroll(e.getX(), e.getY(), e.getWheelRotation())));
			frame.addKeyListener(new java.awt.event.KeyAdapter() {
				@Override public void keyTyped(java.awt.event.KeyEvent e) {
					char c = e.getKeyChar();
					// Key char 27 is Esc and becomes Back; every other char, including backspace
					// and Enter, goes to type.
					input.add(c == 27 ? StartWindow.this::back : () -> type(c));
				}
			});
			JButton back = new JButton("返回");
			// Without focus the button cannot take the keys away from the frame's key listener.
			back.setFocusable(false);
			back.addActionListener(e -> input.add(this::back));
			frame.add(screen, BorderLayout.CENTER);
			frame.add(back, BorderLayout.NORTH);
			frame.add(status, BorderLayout.SOUTH);
			status.addMouseListener(new java.awt.event.MouseAdapter() {
				@Override public void mouseClicked(java.awt.event.MouseEvent e) {
					input.add(StartWindow.this::openNotice);
				}
			});
			frame.setLocation(0, 0);
		});
		boolean first = true;
		String toast = null;
		// The frame is not displayable until its first pack, so first forces the first round,
		// which packs and shows it.
		while (!screens.isEmpty() && (first || frame.isDisplayable())) {
			Runnable r;
			while ((r = input.poll()) != null) {
				r.run();
				// Looking after each input numbers notifications posted by different inputs in the
				// order the inputs ran.
				latestNotice();
			}
			// the app's clock (Robolectric's) goes on by the 50 ms a round sleeps
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Started activities are opened before finished ones are closed, so a screen that
			// starts another and then finishes already has a screen above it when its result is
			// handled.
			connect();
			follow();
			finished();
			if (screens.isEmpty()) {
				break;
			}
			String t = ShadowToast.getTextOfLatestToast();
			Notification n = latestNotice();
			// A toast whose text differs from the last one wins. Otherwise a changed notification
			// gives "通知：" plus its ticker, or a single space when the shown one is gone. Null
			// leaves the status line unchanged, so a repeated toast text is not shown again.
			final String note = t != null && !t.equals(toast) ? t : n != notice && (n != null || noticeShown) ? n == null ? " " : "通知：" + n.tickerText + "（点此打开）" : null;
			// The flag changes only when the status text does.
			noticeShown = note == null ? noticeShown : note.startsWith("通知：");
			toast = t;
			notice = n;
			// Drawing happens on the test thread; only the finished image is handed to the Swing
			// thread.
			final BufferedImage img = render();
			final boolean pack = first;
			SwingUtilities.invokeAndWait(() -> {
				screen.setIcon(new ImageIcon(img));
				if (note != null) {
					status.setText(note);
				}
				// Packing only on the first round sizes the window to the first screen, and it
				// keeps that size afterwards.
				if (pack) {
					frame.pack();
					frame.setVisible(true);
				}
			});
			first = false;
			// The real 50 ms sleep matches the looper's 50 ms step, so the app's clock roughly
			// follows wall time.
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	private Activity top() {
		return screens.get(screens.size() - 1).controller.get();
	}

	private void open(Intent intent, int requestCode) throws Exception {
		// Picks and camera shots for a result are answered by the file chooser, and no screen is
		// pushed for them.
		if (gallery(intent, requestCode)) {
			return;
		}
		ComponentName c = intent.getComponent();
		// An intent with no component, or with a component that does not resolve and belongs to
		// another package, is only printed. An unresolved component in the app's own package is
		// still opened.
		if (c == null || app.getPackageManager().resolveActivity(intent, 0) == null && !c.getPackageName().equals(app.getPackageName())) {
			// For a chooser, the wrapped intent's subject and text are what the app wanted to
			// share.
			Intent shared = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : null;
			System.out.println(shared != null ? "host: share sheet: " + shared.getStringExtra(Intent.EXTRA_SUBJECT) + " | " + shared.getStringExtra(Intent.EXTRA_TEXT)
					: "host: no app here for " + intent.getAction() + " " + intent.getDataString());
			return;
		}
		// A class that is not an Activity throws ClassCastException here and ends show.
		Class<? extends Activity> cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
		// With CLEAR_TOP or singleTask, the nearest screen of the same class is brought back.
		// Everything above it is destroyed without results, and it gets the intent through
		// newIntent. If no such screen exists, a new one is started as usual.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
				|| app.getPackageManager().getActivityInfo(c, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
			for (int i = screens.size() - 1; i >= 0; i--) {
				if (screens.get(i).controller.get().getClass() == cls) {
					while (screens.size() > i + 1) {
						screens.remove(screens.size() - 1).controller.pause().stop().destroy();
					}
					screens.get(i).controller.newIntent(copy(intent)).restart().resume();
					return;
				}
			}
		}
		// A top that is already finishing is left for finished to destroy; any other top is paused
		// and stopped as it goes into the background.
		if (!screens.isEmpty() && !top().isFinishing()) {
			screens.get(screens.size() - 1).controller.pause().stop();
		}
		Screen s = new Screen();
		s.intent = intent;
		s.requestCode = requestCode;
		// setup takes the new activity through create, start and resume; the copied intent gives
		// it unparcelled extras.
		s.controller = Robolectric.buildActivity(cls, copy(intent)).setup();
		screens.add(s);
	}

	/** The device's gallery and camera: a file chooser on this machine; the chosen images go back as file Uris. */
	private boolean gallery(Intent intent, int requestCode) throws Exception {
		boolean capture = MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction());
		// Only requests that expect a result (request code 0 or more) with capture, PICK or
		// GET_CONTENT are handled; all others fall back to open.
		if (requestCode < 0 || !capture && !Intent.ACTION_PICK.equals(intent.getAction()) && !Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
			return false;
		}
		// The chooser starts in the QR-code folder, so the table and bill codes are at hand for
		// scanning.
		JFileChooser chooser = new JFileChooser(System.getProperty("start.codes"));
		chooser.setDialogTitle(capture ? "相机：选一张图片" : "图库：选择图片");
		chooser.setFileFilter(new FileNameExtensionFilter("图片", "jpg", "jpeg", "png", "gif", "bmp", "webp"));
		chooser.setMultiSelectionEnabled(intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
		// A one-element array lets the Swing-thread lambda hand back the dialog's answer.
		int[] answer = new int[1];
		// the window takes the keys (Esc is Back) again afterwards
		SwingUtilities.invokeAndWait(() -> {
			answer[0] = chooser.showOpenDialog(frame);
			frame.toFront();
			frame.requestFocus();
		});
		Intent data = null;
		if (answer[0] == JFileChooser.APPROVE_OPTION) {
			File[] files = chooser.isMultiSelectionEnabled() ? chooser.getSelectedFiles() : new File[] {chooser.getSelectedFile()};
			data = new Intent();
			// A capture with EXTRA_OUTPUT gets the first chosen file copied over that path and an
			// empty result intent. Otherwise the result intent carries the first file as data and
			// every chosen file in ClipData.
			Uri out = capture ? (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : null;
			if (out != null) {
				Files.copy(files[0].toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else {
				data.setData(Uri.fromFile(files[0]));
				ClipData clip = new ClipData("images", new String[] {"image/*"}, new ClipData.Item(Uri.fromFile(files[0])));
				for (int i = 1; i < files.length; i++) {
					clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
				}
				data.setClipData(clip);
			}
		}
		// Cancel gives RESULT_CANCELED with null data; either way the top activity gets the answer
		// at once and open returns.
		shadowOf(top()).receiveResult(intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
		return true;
	}

	/** A device hands an activity a copy of the intent, its extras unparcelled (maps come back as HashMaps). */
	public static Intent copy(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Reading has to start where writing began, so the position is reset before the intent is
		// created from the parcel.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Opens the activities the app started since the last look. */
	private void follow() throws Exception {
		Intent next;
		// Drains every activity started since the last round. The top is looked up again for each
		// intent, because open may have pushed a new one.
		while (!screens.isEmpty() && (next = shadowOf(app).getNextStartedActivity()) != null) {
			int code = -1;
			ShadowActivity shadow = shadowOf(top());
			ShadowActivity.IntentForResult fr = shadow.peekNextStartedActivityForResult();
			// A pending start-for-result counts only when filterEquals matches: action, data,
			// type, class, package and categories, but not extras. Otherwise the screen opens with
			// code -1.
			if (fr != null && fr.intent.filterEquals(next)) {
				shadow.getNextStartedActivityForResult();
				code = fr.requestCode;
			}
			open(next, code);
		}
	}

	/** Closes finished activities; the one below gets its result, and resumes if the finished one was on top. */
	private void finished() {
		// The walk goes from the top down, so removing entry i does not shift entries not yet
		// checked.
		for (int i = screens.size() - 1; i >= 0; i--) {
			Screen s = screens.get(i);
			Activity a = s.controller.get();
			if (!a.isFinishing()) {
				continue;
			}
			boolean wasTop = i == screens.size() - 1;
			screens.remove(i);
			s.controller.pause().stop().destroy();
			// as on a device, the windows it left open (a dialog not dismissed) close with it
			WindowManagerGlobal.getInstance().closeAll(a.getActivityToken(), null, null);
			// the one below gets the result also when the finished one was not on top (it started another, then finished)
			if (s.requestCode >= 0 && i > 0) {
				// After the removal, index i - 1 is the screen that was directly below; it gets
				// the finished screen's result code and data, with that screen's start intent as
				// the request.
				shadowOf(screens.get(i - 1).controller.get()).receiveResult(s.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			}
			if (wasTop && !screens.isEmpty()) {
				ActivityController<? extends Activity> below = screens.get(screens.size() - 1).controller;
				// Only a finished top brings the new top back to the foreground; a screen removed
				// from lower in the stack leaves the current top as it is.
				below.restart().resume();
			}
		}
	}

	/** The top activity's window, then the dialogs and popups above it. */
	private List<View> windows() {
		// Every activity's decor view is excluded from the overlays, so a lower activity is never
		// drawn above the top one.
		List<View> decors = new ArrayList<>();
		for (Screen s : screens) {
			decors.add(s.controller.get().getWindow().getDecorView());
		}
		List<View> shown = new ArrayList<>();
		// The top activity's decor always comes first: render takes its size as the canvas, and
		// origin places the other windows relative to it. The last entry is treated as the
		// frontmost window by touch, scroll, type and back.
		shown.add(top().getWindow().getDecorView());
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			// a window that is not attached yet (a dialog shown again) waits for its first layout
			if (!decors.contains(v) && v.isShown() && v.getWidth() > 0 && v.isAttachedToWindow()) {
				shown.add(v);
			}
		}
		return shown;
	}

	private static int[] origin(View root, View screen) {
		// Roots without window layout params, and the screen itself, sit at 0,0.
		if (!(root.getLayoutParams() instanceof WindowManager.LayoutParams) || root == screen) {
			return new int[] {0, 0};
		}
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
		// Gravity 0 counts as centred. With the 360dp-wide mdpi screen (360 px), a 300 px dialog
		// centred with lp.x 0 gets x = (360 - 300) / 2 = 30; with right gravity it gets 360 - 300
		// - 0 = 60.
		int g = lp.gravity == 0 ? Gravity.CENTER : lp.gravity;
		int h = g & Gravity.HORIZONTAL_GRAVITY_MASK;
		int v = g & Gravity.VERTICAL_GRAVITY_MASK;
		int x = h == Gravity.CENTER_HORIZONTAL ? (screen.getWidth() - root.getWidth()) / 2 + lp.x
				: h == Gravity.RIGHT || h == Gravity.END ? screen.getWidth() - root.getWidth() - lp.x : lp.x;
		int y = v == Gravity.CENTER_VERTICAL ? (screen.getHeight() - root.getHeight()) / 2 + lp.y
				: v == Gravity.BOTTOM ? screen.getHeight() - root.getHeight() - lp.y : lp.y;
		return new int[] {x, y};
	}

	private BufferedImage render() {
		List<View> roots = windows();
		View screen = roots.get(0);
		// At least 1 pixel, because createBitmap rejects a zero size before the first layout.
		int w = Math.max(1, screen.getWidth());
		int h = Math.max(1, screen.getHeight());
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// A white background fills any area the top window leaves transparent.
		canvas.drawColor(Color.WHITE);
		for (View root : roots) {
			int[] o = origin(root, screen);
			canvas.save();
			canvas.translate(o[0], o[1]);
			// a device draws each frame at its time (Robolectric's window leaves 0): view animations such as fragment fades end
			org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			root.draw(canvas);
			canvas.restore();
		}
		int[] px = new int[w * h];
		// Bitmap pixels and TYPE_INT_ARGB share the same packed int layout, so the array is copied
		// over unchanged.
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(0, 0, w, h, px, 0, w);
		return img;
	}

	/** Mouse press, drag and release are a finger's down, move and up; held still, a press becomes a long press. */
	private void touch(int action, int x, int y) {
		if (action == MotionEvent.ACTION_DOWN) {
			List<View> roots = windows();
			// The frontmost window takes the whole gesture, even if another window opens before
			// the release.
			touched = roots.get(roots.size() - 1);
			downTime = SystemClock.uptimeMillis();
		} else if (touched == null) {
			// Moves and releases without a press on record are dropped.
			return;
		}
		int[] o = origin(touched, windows().get(0));
		// Coordinates become window-local by subtracting the window's origin; all events of one
		// gesture share the same down time.
		MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x - o[0], y - o[1], 0);
		touched.dispatchTouchEvent(ev);
		ev.recycle();
		if (action == MotionEvent.ACTION_UP) {
			touched = null;
		}
	}

	/** The mouse wheel scrolls the view under the pointer (a touch screen's swipe): ACTION_SCROLL from a mouse. */
	private void scroll(int x, int y, int rotation) {
		List<View> roots = windows();
		View root = roots.get(roots.size() - 1);
		int[] o = origin(root, roots.get(0));
		MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties()};
		pp[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
		MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords()};
		pc[0].x = x - o[0];
		pc[0].y = y - o[1];
		// An AWT rotation of 1 (wheel toward the user) gives AXIS_VSCROLL -1, which Android reads
		// as scrolling the content down.
		pc[0].setAxisValue(MotionEvent.AXIS_VSCROLL, -rotation);
		long t = SystemClock.uptimeMillis();
		// The mouse source and tool type make views handle this as a mouse wheel scroll rather
		// than a touch.
		MotionEvent ev = MotionEvent.obtain(t, t, MotionEvent.ACTION_SCROLL, 1, pp, pc, 0, 0, 1f, 1f, 0, 0, android.view.InputDevice.SOURCE_MOUSE, 0);
		root.dispatchGenericMotionEvent(ev);
		ev.recycle();
	}

	private void type(char c) {
		List<View> roots = windows();
		// Keys go to the focused view of the frontmost window; if it is not an EditText, the key
		// is dropped.
		View focus = roots.get(roots.size() - 1).findFocus();
		if (!(focus instanceof EditText)) {
			return;
		}
		EditText edit = (EditText) focus;
		// The selection start is -1 when there is no cursor, so it is clamped to 0 and text is
		// inserted at the start.
		int at = Math.max(0, edit.getSelectionStart());
		if (c == '\b') {
			if (at > 0) {
				// Backspace deletes one char before the cursor and does nothing at position 0.
				edit.getText().delete(at - 1, at);
			}
		} else if (c == '\n') {
			// the keyboard's action key: the one the field asks for (imeOptions), else Done
			int action = edit.getImeOptions() & EditorInfo.IME_MASK_ACTION;
			// Both IME_ACTION_UNSPECIFIED (0) and IME_ACTION_NONE (1) fall back to Done.
			edit.onEditorAction(action > EditorInfo.IME_ACTION_NONE ? action : EditorInfo.IME_ACTION_DONE);
		} else {
			edit.getText().insert(at, String.valueOf(c));
		}
	}

	/** The push service: a line of JSON on standard input is a push message, delivered as JPush does (received, and its notification shown; opening it is delivered as opened). */
	private void readPushes() {
		// The reader stops at end of input; a read error is printed and no more pushes arrive.
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					String json = line.trim();
					// Lines that do not start with { after trimming are ignored. Each push is
					// queued so that push runs on the test thread.
					if (json.startsWith("{")) {
						input.add(() -> push(json));
					}
				}
			} catch (IOException e) {
				System.out.println("host: no more pushes: " + e);
			}
		});
		// A daemon thread, so a blocked read on stdin does not keep the JVM alive after show
		// returns.
		reader.setDaemon(true);
		reader.start();
	}

	private void push(String json) {
		// While JPush is stopped, the message is only printed and no push number is used up.
		if (JPushInterface.isPushStopped(app)) {
			System.out.println("host: push is stopped, not delivered: " + json);
			return;
		}
		int id = pushes++;
		// The received broadcast is sent before the JSON is parsed, and the notification follows
		// it.
		app.sendBroadcast(pushIntent(JPushInterface.ACTION_NOTIFICATION_RECEIVED, json, id));
		JsonObject o = JsonParser.parseString(json).getAsJsonObject();
		String title = o.has("title") ? o.get("title").getAsString() : "推送消息";
		// The push number is the PendingIntent request code, so each notification keeps its own
		// opened intent instead of replacing an earlier one.
		Notification n = new Notification.Builder(app).setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setTicker(title)
				.setContentIntent(PendingIntent.getBroadcast(app, id, pushIntent(JPushInterface.ACTION_NOTIFICATION_OPENED, json, id), PendingIntent.FLAG_IMMUTABLE))
				.build();
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify("host-push", id, n);
	}

	private Intent pushIntent(String action, String json, int id) {
		// The intent is limited to the app's package and carries the raw JSON, message id host-N
		// and notification id N; for example, push 0 gets host-0 and id 0.
		return new Intent(action).setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, json)
				.putExtra(JPushInterface.EXTRA_MSG_ID, "host-" + id).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id);
	}

	/** The phone joins a network that the app enables when it is in the scan results: the connection info then shows it. */
	private void connect() {
		WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		ShadowWifiManager wifi = shadowOf(manager);
		Pair<Integer, Boolean> last = wifi.getLastEnabledNetwork();
		// Nothing is enabled yet, or the same enable was already handled.
		if (last == null || last == enabled) {
			return;
		}
		enabled = last;
		for (WifiConfiguration config : manager.getConfiguredNetworks()) {
			for (ScanResult r : manager.getScanResults()) {
				// Configured SSIDs are quoted, so the scan result's SSID is wrapped in quotes
				// before comparing: scan x matches config "x".
				if (config.networkId == last.first && ("\"" + r.SSID + "\"").equals(config.SSID)) {
					join(r.SSID, r.BSSID);
					System.out.println("host: Wi-Fi joined " + r.SSID);
				}
			}
		}
	}

	/** The Wi-Fi around the device (jstack.notice scans it): the stand-in's partner hotspot (data.json wifi), a stranger's, and the home network it is on. */
	private void wifi() {
		ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		// Two networks in range, with signal levels -45 and -70 dBm on 2412 and 2437 MHz.
		wifi.setScanResults(Arrays.asList(ShadowScanResult.newInstance("顺德人家-Free", "00:11:22:33:44:55", "[WPA2-PSK]", -45, 2412),
				ShadowScanResult.newInstance("邻居家", "12:34:56:78:9a:bc", "[WPA2-PSK]", -70, 2437)));
		// At start the phone is on a network that is not in the scan results, so connect switches
		// it only when the app enables a scanned one.
		join("home", "aa:bb:cc:dd:ee:ff");
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0101a8c0;
		wifi.setDhcpInfo(dhcp);
	}

	/** The phone is on this network (its connection info, quoted SSID as Android gives it). */
	private void join(String ssid, String bssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Android reports the SSID in quotes, so home is given as "home".
		shadowOf(info).setSSID("\"" + ssid + "\"");
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setMacAddress("02:1a:11:f0:00:01");
		// Each join replaces the connection info set before.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/**
	 * The notification shade: the one posted last and not cancelled shows under the screen; a click there opens it.
	 * Robolectric's list is not in posting order, so each is numbered when first seen (after every input, and by its time within a round).
	 */
	private Notification latestNotice() {
		List<Notification> all = new ArrayList<>(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications());
		// Sorting by when numbers notifications that first appear in the same round in the order
		// they were posted.
		all.sort(Comparator.comparingLong(n -> n.when));
		// Cancelled notifications lose their numbers; a new one is numbered above all earlier
		// ones, so it wins over older ones still shown. The result is null when none is posted.
		posted.keySet().retainAll(all);
		Notification latest = null;
		for (Notification n : all) {
			posted.computeIfAbsent(n, k -> ++seen);
			if (latest == null || posted.get(n) > posted.get(latest)) {
				latest = n;
			}
		}
		return latest;
	}

	private void openNotice() {
		try {
			// For a push, the content intent is the opened broadcast built in push.
			if (notice != null && notice.contentIntent != null) {
				notice.contentIntent.send();
			}
		} catch (PendingIntent.CanceledException e) {
			System.out.println("host: " + e);
		}
	}

	private void back() {
		List<View> roots = windows();
		View root = roots.get(roots.size() - 1);
		// Back goes as a down and an up to the frontmost window, so a dialog takes it before the
		// activity does.
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The device's media store as far as a camera intent needs it: Android scans its file output (targetSdk < 30), which keeps its file Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Whatever the method, arg is taken as a file path, and its file Uri comes back under
		 * EXTRA_STREAM.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		/**
		 * Queries and writes find nothing and change nothing.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
