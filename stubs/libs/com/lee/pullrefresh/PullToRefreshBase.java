/*
 * Stand-in for com.lee.pullrefresh.PullToRefreshBase (pull-to-refresh library, not served by any
 * registry), written from the app's calls: a vertical LinearLayout that wraps a refreshable view.
 * Pulling the wrapped view down past the header's height and releasing it (or doPullRefreshing)
 * calls onPullDownToRefresh; scrolling to the last row (scroll load), pulling up at the end (pull
 * load) or tapping the load-more row calls onPullUpToRefresh, until setHasMoreData(false). The
 * two "complete" calls put header and footer back. Header and footer are built in code.
 */
package com.lee.pullrefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	// 拖动距离与头部高度之比
	private static final float FRICTION = 2.0f;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private T mRefreshableView;
	private FrameLayout mHeaderContainer;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private boolean mFooterShown;
	private int mHeaderHeight;
	private int mTouchSlop;
	private OnRefreshListener<T> mRefreshListener;

	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	private boolean mHasMoreData = true;
	private boolean mRefreshing = false;
	private boolean mLoading = false;

	private float mLastY;
	private boolean mIsBeingDragged;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderLayout = new LoadingLayout(context, new String[] { "下拉可以刷新", "松开后刷新", "正在加载...", "" });
		mHeaderHeight = mHeaderLayout.dp(60);
		mHeaderContainer = new FrameLayout(context);
		mHeaderContainer.addView(mHeaderLayout, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.BOTTOM));
		addView(mHeaderContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		// XML attributes of the tag (divider, numColumns, ...) are meant for the wrapped view;
		// id, padding and visibility stay with this wrapper.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setPadding(0, 0, 0, 0);
		mRefreshableView.setVisibility(View.VISIBLE);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		mFooterLayout = new LoadingLayout(context, new String[] { "加载更多", "松开后加载", "正在加载...", "没有更多数据了" });
		mFooterLayout.setMinimumHeight(mFooterLayout.dp(48));
		mFooterLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoading();
			}
		});
		if (mRefreshableView instanceof AbsListView) {
			((AbsListView) mRefreshableView).setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (mScrollLoadEnabled && scrollState != SCROLL_STATE_TOUCH_SCROLL && isReadyForPullUp()) {
						startLoading();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
		}
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容已滚到顶部，可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 内容已滚到底部，可以加载更多 */
	protected abstract boolean isReadyForPullUp();

	/** 把加载更多的脚部放到内容下面；列表把它加成最后一行 */
	protected void addFooterLayout(View footer) {
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected void removeFooterLayout(View footer) {
		removeView(footer);
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
		updateFooter();
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
		updateFooter();
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		if (!mLoading) {
			mFooterLayout.setState(hasMoreData ? LoadingLayout.STATE_RESET : LoadingLayout.STATE_NO_MORE);
		}
	}

	public void onPullDownRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.setState(LoadingLayout.STATE_RESET);
		setHeaderHeight(0);
	}

	public void onPullUpRefreshComplete() {
		mLoading = false;
		mFooterLayout.setState(mHasMoreData ? LoadingLayout.STATE_RESET : LoadingLayout.STATE_NO_MORE);
	}

	/**
	 * Starts a refresh from code after delayMillis: the header shows "loading" and
	 * onPullDownToRefresh is called, as after a pull.
	 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		// smoothScroll is never read, so the header opens at once without scrolling; the library's
		// version scrolls it open when smoothScroll is true.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	private void startRefreshing() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHeaderLayout.setState(LoadingLayout.STATE_REFRESHING);
		setHeaderHeight(mHeaderHeight);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private void startLoading() {
		if (mLoading || mRefreshing || !mHasMoreData || !(mScrollLoadEnabled || mPullLoadEnabled)) {
			return;
		}
		mLoading = true;
		mFooterLayout.setState(LoadingLayout.STATE_REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void updateFooter() {
		boolean show = mScrollLoadEnabled || mPullLoadEnabled;
		if (show && !mFooterShown) {
			addFooterLayout(mFooterLayout);
		} else if (!show && mFooterShown) {
			removeFooterLayout(mFooterLayout);
		}
		mFooterShown = show;
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeaderContainer.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			mHeaderContainer.setLayoutParams(lp);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mLastY;
			if (deltaY > mTouchSlop && !mRefreshing && isReadyForPullDown()) {
				mLastY = ev.getY();
				mIsBeingDragged = true;
			} else if (-deltaY > mTouchSlop && mPullLoadEnabled && isReadyForPullUp()) {
				startLoading();
			}
			break;
		default:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsBeingDragged) {
			return false;
		}
		int height = mHeaderContainer.getLayoutParams().height;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			height = Math.max(0, (int) (height + (ev.getY() - mLastY) / FRICTION));
			mLastY = ev.getY();
			setHeaderHeight(height);
			mHeaderLayout.setState(height >= mHeaderHeight ? LoadingLayout.STATE_RELEASE : LoadingLayout.STATE_RESET);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			if (height >= mHeaderHeight) {
				startRefreshing();
			} else {
				mHeaderLayout.setState(LoadingLayout.STATE_RESET);
				setHeaderHeight(0);
			}
			return true;
		}
		return true;
	}

	/** 列表是否已在顶部（空列表也算） */
	static boolean isFirstItemVisible(AbsListView view) {
		Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
			return true;
		}
		return view.getFirstVisiblePosition() == 0
				&& view.getChildAt(0).getTop() >= view.getListPaddingTop();
	}

	/** 列表最后一行（加载更多的脚部也算）是否可见；空列表不加载更多 */
	static boolean isLastItemVisible(AbsListView view) {
		Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return false;
		}
		return view.getLastVisiblePosition() >= adapter.getCount() - 1;
	}
}
