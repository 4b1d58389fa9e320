/*
 * Stand-in for com.viewpagerindicator.TabPageIndicator (ViewPagerIndicator; the served apklib does
 * not compile against android-all unedited), written from the app's calls: a horizontally
 * scrolling strip of text tabs, one per page of the bound ViewPager, titled by the adapter's
 * getPageTitle. Tapping a tab shows its page; the selected tab follows the pager and is
 * underlined. Page events are passed on to the listener set with setOnPageChangeListener.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private static final int COLOR_NORMAL = Color.parseColor("#666666");
	private static final int COLOR_SELECTED = Color.parseColor("#FF6600");

	private final LinearLayout mTabLayout;
	private final Paint mLinePaint = new Paint();
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedIndex;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		mLinePaint.setColor(COLOR_SELECTED);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		// ViewPagerIndicator's setViewPager calls setOnPageChangeListener on the pager, which
		// replaces any listener it had. This stub adds itself beside the pager's other listeners.
		view.addOnPageChangeListener(this);
		mSelectedIndex = view.getCurrentItem();
		notifyDataSetChanged();
	}

	/** 按适配器当前的页数和标题重建标签 */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		// A pager without an adapter gets an empty strip here. ViewPagerIndicator's setViewPager
		// throws IllegalStateException in that case.
		int count = adapter == null ? 0 : adapter.getCount();
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < count; i++) {
			final int index = i;
			// Only titles are shown. ViewPagerIndicator also puts an icon on each tab when the
			// adapter is an IconPagerAdapter.
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		selectTab(Math.max(0, Math.min(mSelectedIndex, count - 1)));
		requestLayout();
	}

	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		selectTab(item);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private void selectTab(int index) {
		mSelectedIndex = index;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			boolean selected = i == index;
			tab.setSelected(selected);
			tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
		}
		final View tab = mTabLayout.getChildAt(index);
		if (tab != null) {
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = mTabLayout.getChildAt(mSelectedIndex);
		if (tab != null) {
			float lineHeight = 3 * getResources().getDisplayMetrics().density;
			canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), mLinePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
