/*
 * Static helpers the card tests share for reaching screens and reading Robolectric's list and
 * started-intent state; they keep no state of their own. Both started and opened read the
 * application shadow's queue of started activities. started consumes one intent from that queue,
 * while opened only peeks at it. This matters when a later backend.next still expects to take that
 * intent.
 */
package cn.beltalia.cards;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.beltalia.BackendRule;
import cn.beltalia.MainActivity;
import cn.beltalia.R;

import com.lee.pullrefresh.PullToRefreshListView;

/** What a user does on the way to these jobs: open 我的 and tap an entry, tap a list row. */
final class Steps {

	/** Starts the main screen, opens the 我的 tab (logged in) and taps the entry with that id. */
	static MainActivity mine(BackendRule backend, int entry) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_mine).performClick();
		// The entry only exists once the 我的 tab has loaded, so it is waited for before the click;
		// the wait result is not checked here.
		backend.waitFor(() -> main.findViewById(entry) != null);
		main.findViewById(entry).performClick();
		return main;
	}

	/** The list inside a pull-to-refresh view. */
	static ListView list(View pull) {
		return ((PullToRefreshListView) pull).getRefreshableView();
	}

	/** Rows of a list, without its header and load-more footer. */
	static int rows(ListView list) {
		// Example: an adapter count of 5 with one header and one footer gives 3 rows. No adapter
		// yet counts as 0, so waitFor loops can poll before the first load.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row view at position, as the list's adapter makes it. */
	static View row(ListView list, int position) {
		// A new view on every call, since no convertView is passed. It reflects the adapter's
		// current data but is not the view on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** The intent the app started last (for screens of other apps: dialer, map). */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Whether the intent the app started last opens that activity (not yet taken by BackendRule.next). */
	static boolean opened(Class<?> cls) {
		Intent last = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return last != null && last.getComponent() != null && last.getComponent().getClassName().equals(cls.getName());
	}

	/** Taps the row at position. */
	static void clickRow(ListView list, int position) {
		// The position doubles as the item id passed to the click listener.
		list.performItemClick(row(list, position), position, position);
	}
}
