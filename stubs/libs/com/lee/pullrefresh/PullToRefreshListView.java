/*
 * Stand-in for com.lee.pullrefresh.PullToRefreshListView (pull-to-refresh library, not served by
 * any registry): PullToRefreshBase around a plain ListView; the load-more row is the list's
 * last (footer) row.
 */
package com.lee.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible(getRefreshableView());
	}

	@Override
	protected void addFooterLayout(View footer) {
		getRefreshableView().addFooterView(footer, null, false);
	}

	@Override
	protected void removeFooterLayout(View footer) {
		getRefreshableView().removeFooterView(footer);
	}
}
