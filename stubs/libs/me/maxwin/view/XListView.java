/*
 * Stand-in for me.maxwin.view.XListView (pull-to-refresh ListView, not served by any registry),
 * written from the app's calls: a ListView with a header row that grows when the list is pulled
 * down at its top and calls onRefresh() when released past its full height, and (after
 * setPullLoadEnable(true)) a footer row that calls onLoadMore() when tapped or pulled up at the
 * end. stopRefresh()/stopLoadMore() put header and footer back. Views are built in code.
 */
package me.maxwin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	// 拖动距离与头部高度之比
	private static final float FRICTION = 1.8f;
	// 上拉超过这个距离（dp）松开即加载更多
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private FrameLayout mHeaderView;
	private TextView mHeaderText;
	private int mHeaderHeight;
	private TextView mFooterView;
	private boolean mFooterAdded;
	private IXListViewListener mListener;
	private boolean mPullLoading;
	private boolean mPullRefreshing;
	private boolean mEnablePullLoad;
	private float mLastY = -1;
	private float mPulledUp;
	private boolean mPullingHeader;
	private float mDownY;
	private int mTouchSlop;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (60 * density);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setTextColor(Color.parseColor("#666666"));
		mHeaderView = new FrameLayout(context);
		mHeaderView.addView(mHeaderText, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.BOTTOM));
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setTextColor(Color.parseColor("#666666"));
		mFooterView.setMinHeight((int) (48 * density));
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setHeaderState(false);
		mFooterView.setText("查看更多");
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Turning loading on leaves mPullLoading as it was, while the me.maxwin XListView's
		// setPullLoadEnable(true) also clears it.
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterView.setText("查看更多");
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderState(false);
		// The header drops to zero height at once, while the me.maxwin XListView scrolls it back
		// with an animation.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText("查看更多");
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderState(boolean ready) {
		mHeaderText.setText(mPullRefreshing ? "正在加载..." : ready ? "松开刷新数据" : "下拉刷新");
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			mHeaderView.setLayoutParams(lp);
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mDownY = mLastY;
			mPulledUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			boolean pullDown = mPullingHeader || (deltaY > 0 && ev.getRawY() - mDownY > mTouchSlop);
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || pullDown)) {
				// 在顶部下拉：拉出头部；列表本身的点击/长按取消掉
				if (!mPullingHeader) {
					mPullingHeader = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				setHeaderHeight(Math.max(0, (int) (getHeaderHeight() + deltaY / FRICTION)));
				setHeaderState(getHeaderHeight() >= mHeaderHeight);
				setSelection(0);
				return true;
			}
			if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// Pulling up only counts the distance here. In the me.maxwin XListView the footer
				// grows as well: its bottom margin rises by the drag divided by 1.8.
				mPulledUp -= deltaY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			mPullingHeader = false;
			if (!mPullRefreshing && getHeaderHeight() >= mHeaderHeight) {
				mPullRefreshing = true;
				setHeaderState(true);
				setHeaderHeight(mHeaderHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			// The limit here is 50 dp of raw drag, while the me.maxwin XListView compares the
			// footer margin, already divided by 1.8, with 50 px.
			if (mPulledUp > PULL_LOAD_MORE_DELTA * getResources().getDisplayMetrics().density) {
				startLoadMore();
			}
			mPulledUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
