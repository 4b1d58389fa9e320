package cn.beltalia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.beltalia.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The host part of the start command (not a unit test: surefire skips the name). Shows the top activity
 * and its dialogs in a Swing window, forwards clicks, typed keys and Back (Esc or the button), follows the
 * activities the app starts and hands their results back. Intents for other apps are only printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartWindow {
	private static final class Screen {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
	}

	private final List<Screen> screens = new ArrayList<>();
	private final ConcurrentLinkedQueue<Runnable> input = new ConcurrentLinkedQueue<>();
	private Application app;

	@Test
	public void show() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PreferencesUtil.getInstance(app).setValue("key_post_url", System.getProperty("start.server"));
		String name = System.getProperty("start.activity", "cn.beltalia.ui.newUI.NewGuideActivity");
		open(new Intent().setComponent(new ComponentName(app, name)), -1);

		final JLabel screen = new JLabel();
		final JLabel status = new JLabel(" ");
		final JFrame frame = new JFrame("cn.beltalia");
		SwingUtilities.invokeAndWait(() -> {
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			screen.addMouseListener(new java.awt.event.MouseAdapter() {
				@Override public void mouseClicked(java.awt.event.MouseEvent e) {
					input.add(() -> click(e.getX(), e.getY()));
				}
			});
			frame.addKeyListener(new java.awt.event.KeyAdapter() {
				@Override public void keyTyped(java.awt.event.KeyEvent e) {
					char c = e.getKeyChar();
					input.add(c == 27 ? StartWindow.this::back : () -> type(c));
				}
			});
			JButton back = new JButton("返回");
			back.setFocusable(false);
			back.addActionListener(e -> input.add(this::back));
			frame.add(screen, BorderLayout.CENTER);
			frame.add(back, BorderLayout.NORTH);
			frame.add(status, BorderLayout.SOUTH);
			frame.setLocation(0, 0);
		});
		boolean first = true;
		String toast = null;
		while (!screens.isEmpty() && (first || frame.isDisplayable())) {
			Runnable r;
			while ((r = input.poll()) != null) {
				r.run();
			}
			// the app's clock (Robolectric's) goes on by the 50 ms a round sleeps
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			follow();
			finished();
			if (screens.isEmpty()) {
				break;
			}
			String t = ShadowToast.getTextOfLatestToast();
			final String note = t != null && !t.equals(toast) ? t : null;
			toast = t;
			final BufferedImage img = render();
			final boolean pack = first;
			SwingUtilities.invokeAndWait(() -> {
				screen.setIcon(new ImageIcon(img));
				if (note != null) {
					status.setText(note);
				}
				if (pack) {
					frame.pack();
					frame.setVisible(true);
				}
			});
			first = false;
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	private Activity top() {
		return screens.get(screens.size() - 1).controller.get();
	}

	private void open(Intent intent, int requestCode) throws Exception {
		ComponentName c = intent.getComponent();
		if (c == null || app.getPackageManager().resolveActivity(intent, 0) == null && !c.getPackageName().equals(app.getPackageName())) {
			System.out.println("host: no app here for " + intent);
			return;
		}
		Class<? extends Activity> cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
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
		if (!screens.isEmpty() && !top().isFinishing()) {
			screens.get(screens.size() - 1).controller.pause().stop();
		}
		Screen s = new Screen();
		s.intent = intent;
		s.requestCode = requestCode;
		s.controller = Robolectric.buildActivity(cls, copy(intent)).setup();
		screens.add(s);
	}

	/** A device hands an activity a copy of the intent, its extras unparcelled (maps come back as HashMaps). */
	public static Intent copy(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Opens the activities the app started since the last look. */
	private void follow() throws Exception {
		Intent next;
		while (!screens.isEmpty() && (next = shadowOf(app).getNextStartedActivity()) != null) {
			int code = -1;
			ShadowActivity shadow = shadowOf(top());
			ShadowActivity.IntentForResult fr = shadow.peekNextStartedActivityForResult();
			if (fr != null && fr.intent.filterEquals(next)) {
				shadow.getNextStartedActivityForResult();
				code = fr.requestCode;
			}
			open(next, code);
		}
	}

	/** Closes finished activities; the one below a finished top gets its result and resumes. */
	private void finished() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			Screen s = screens.get(i);
			Activity a = s.controller.get();
			if (!a.isFinishing()) {
				continue;
			}
			boolean wasTop = i == screens.size() - 1;
			screens.remove(i);
			s.controller.pause().stop().destroy();
			if (wasTop && !screens.isEmpty()) {
				ActivityController<? extends Activity> below = screens.get(screens.size() - 1).controller;
				if (s.requestCode >= 0) {
					shadowOf(below.get()).receiveResult(s.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
				below.restart().resume();
			}
		}
	}

	/** The top activity's window, then the dialogs and popups above it. */
	private List<View> windows() {
		List<View> decors = new ArrayList<>();
		for (Screen s : screens) {
			decors.add(s.controller.get().getWindow().getDecorView());
		}
		List<View> shown = new ArrayList<>();
		shown.add(top().getWindow().getDecorView());
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (!decors.contains(v) && v.isShown() && v.getWidth() > 0) {
				shown.add(v);
			}
		}
		return shown;
	}

	private static int[] origin(View root, View screen) {
		if (!(root.getLayoutParams() instanceof WindowManager.LayoutParams) || root == screen) {
			return new int[] {0, 0};
		}
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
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
		int w = Math.max(1, screen.getWidth());
		int h = Math.max(1, screen.getHeight());
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		for (View root : roots) {
			int[] o = origin(root, screen);
			canvas.save();
			canvas.translate(o[0], o[1]);
			root.draw(canvas);
			canvas.restore();
		}
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(0, 0, w, h, px, 0, w);
		return img;
	}

	private void click(int x, int y) {
		List<View> roots = windows();
		View root = roots.get(roots.size() - 1);
		int[] o = origin(root, roots.get(0));
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - o[0], y - o[1], 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - o[0], y - o[1], 0);
		root.dispatchTouchEvent(down);
		root.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	private void type(char c) {
		List<View> roots = windows();
		View focus = roots.get(roots.size() - 1).findFocus();
		if (!(focus instanceof EditText)) {
			return;
		}
		EditText edit = (EditText) focus;
		int at = Math.max(0, edit.getSelectionStart());
		if (c == '\b') {
			if (at > 0) {
				edit.getText().delete(at - 1, at);
			}
		} else if (c == '\n') {
			edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		} else {
			edit.getText().insert(at, String.valueOf(c));
		}
	}

	private void back() {
		List<View> roots = windows();
		View root = roots.get(roots.size() - 1);
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
