/*
 * Test helpers that drive an AdapterView through its adapter the way a user would. Each row is
 * built fresh by the adapter, and its visible text is gathered recursively. A click goes to the
 * first row whose text matches. cityChosen seeds the preferences and the city database, so it has
 * to run before an activity is built. pull and tap synthesize raw MotionEvent sequences for views
 * that handle touches themselves.
 */
package cn.beltalia.discover;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.beltalia.bean.CityBean;
import cn.beltalia.db.CityDBHelper;
import cn.beltalia.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Reads and clicks the rows of a list or grid the way a user sees them (headers and footers included). */
public final class Rows {
	/**
	 * Static helpers only; the class is never instantiated.
	 */
	private Rows() {
	}

	/** 佛山 (the whole city) was chosen in the city picker. */
	public static void cityChosen() {
		// Writes the level, province and city keys and stores the matching city row. SearchTest
		// calls this in @Before, before building MainActivity.
		PreferencesUtil prefs = PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		prefs.setValue("key_global_level", "2");
		prefs.setValue("key_global_province_ID", "44");
		prefs.setValue("key_global_city_id", "4406");
		new CityDBHelper(RuntimeEnvironment.getApplication()).insertOwnData(new CityBean("4406", "佛山", "2", "44"));
	}

	public static View row(AdapterView<?> list, int position) {
		// The view is built with no convertView, so it reflects the adapter's current data even
		// off screen. Positions are the adapter's, so a ListView's header and footer rows count
		// too.
		return list.getAdapter().getView(position, null, list);
	}

	/** The texts of each row, joined, in list order. */
	public static List<String> texts(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		// The adapter is checked on every pass, so a list without one yields an empty result
		// rather than throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(text(row(list, i)));
		}
		return out;
	}

	/** Clicks the first row whose texts hold the given text; false if there is none. */
	public static boolean click(AdapterView<?> list, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			// A substring match is enough, and the earliest position wins.
			if (text(row).contains(text)) {
				// The same built row and the adapter's id are passed on to the item-click
				// listener. The result is true only if a listener was called.
				return list.performItemClick(row, i, list.getItemIdAtPosition(i));
			}
		}
		return false;
	}

	public static String text(View v) {
		// A TextView ends the recursion with its own text.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View child = ((ViewGroup) v).getChildAt(i);
				// Hidden and gone children are skipped. Every visible part gets one trailing
				// space, e.g. visible texts A and B give "A B ".
				if (child.getVisibility() == View.VISIBLE) {
					sb.append(text(child)).append(' ');
				}
			}
		}
		return sb.toString();
	}

	/** Pulls the view down by 300 px and lets go, as a finger does. */
	public static void pull(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		// DOWN at y 10, then MOVEs to 40, 200 and 310 at x 50, 20 ms apart. UP follows at 310
		// after 100 ms, a net drag of 300 px.
		float[] ys = { 10, 40, 200, 310 };
		for (int i = 0; i < ys.length; i++) {
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 20,
					i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE, 50, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 50, 310, 0);
		v.dispatchTouchEvent(up);
		up.recycle();
	}

	/** A finger's tap (down and up in place) on a view that handles touches itself. */
	public static void tap(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP }) {
			// DOWN and UP share the same time and point (10, 10), so the view sees no movement and
			// no delay.
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, 10, 10, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
