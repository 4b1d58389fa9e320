/*
 * Builds a banner carousel from a ViewPager filling the frame and a row of dots pinned bottom
 * center. setImageResources copies the URLs, rebuilds the dots, installs a fresh adapter and
 * restarts the timer; a main-thread Handler then turns one page every CYCLE_DELAY, wrapping from
 * last to first. Touching the view pauses the timer until the finger lifts, and every page change
 * recolors the dots. Loading and clicks go to the listener.
 */
package cn.beltalia.imageviewpaper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.beltalia.R;

import java.util.ArrayList;

/**
 * 广告图片轮播：自动翻页，底部圆点指示当前图片；图片的加载和点击交给ImageCycleViewListener
 */
public class ImageCycleView extends FrameLayout {
	/** 自动翻页的间隔（毫秒） **/
	private static final long CYCLE_DELAY = 3000;

	private ViewPager mViewPager;
	private LinearLayout mDotLayout;
	private ArrayList<ImageView> mDotViews = new ArrayList<ImageView>();
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	private ImageCycleViewListener mListener;
	/**
	 * Bound to the main looper so the cycle task always moves the ViewPager on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mCycleTask = new Runnable() {
		@Override
		public void run() {
			int count = mImageUrls.size();
			if (count > 1) {
				// Modulo wraps the last page back to the first: with 3 images page 2 goes to
				// (2+1)%3 = 0. With 0 or 1 image nothing moves, but the task still reschedules
				// itself.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
			}
			// Reposting keeps the cycle going until pushImageCycle or startImageCycle removes the
			// pending callback.
			mHandler.postDelayed(this, CYCLE_DELAY);
		}
	};

	/**
	 * 图片的加载和点击
	 */
	public static interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(int position, View imageView);
	}

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDotLayout = new LinearLayout(context);
		mDotLayout.setOrientation(LinearLayout.HORIZONTAL);
		// 8dp converted to pixels from the screen density, e.g. 16 px at density 2.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		mDotLayout.setPadding(padding, padding, padding, padding);
		addView(mDotLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		// Keeps the dots in step with the page whether a swipe or the timer changed it.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setDot(position);
			}
		});
	}

	/**
	 * 设置图片并从第一张开始轮播
	 * 
	 * @param imageUrls
	 *            图片地址
	 * @param imageNames
	 *            与图片一一对应的名称（广告id）
	 */
	public void setImageResources(ArrayList<String> imageUrls, ArrayList<String> imageNames,
			ImageCycleViewListener listener) {
		mListener = listener;
		// Copied so later changes to the caller's list cannot alter the count the adapter reports.
		mImageUrls = new ArrayList<String>(imageUrls);
		mDotLayout.removeAllViews();
		mDotViews.clear();
		// 多于一张时才显示圆点
		if (mImageUrls.size() > 1) {
			for (int i = 0; i < mImageUrls.size(); i++) {
				ImageView dot = new ImageView(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.leftMargin = 4;
				params.rightMargin = 4;
				mDotLayout.addView(dot, params);
				mDotViews.add(dot);
			}
		}
		mViewPager.setAdapter(new ImageCycleAdapter());
		mViewPager.setCurrentItem(0);
		// Marks the first dot directly rather than relying on a page-change callback for position
		// 0.
		setDot(0);
		startImageCycle();
	}

	/**
	 * 开始（继续）轮播
	 */
	public void startImageCycle() {
		// Removing first keeps at most one pending task, so repeated calls restart the delay
		// instead of stacking extra page turns.
		mHandler.removeCallbacks(mCycleTask);
		mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
	}

	/**
	 * 暂停轮播
	 */
	public void pushImageCycle() {
		mHandler.removeCallbacks(mCycleTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按住时不自动翻页
		int action = ev.getActionMasked();
		// DOWN pauses and UP or CANCEL restarts, so the next automatic turn comes a full
		// CYCLE_DELAY after the finger lifts.
		if (action == MotionEvent.ACTION_DOWN) {
			pushImageCycle();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			startImageCycle();
		}
		// Every event still goes to super, so swipes and clicks reach the pager while the timer is
		// paused.
		return super.dispatchTouchEvent(ev);
	}

	private void setDot(int position) {
		for (int i = 0; i < mDotViews.size(); i++) {
			mDotViews.get(i).setBackgroundResource(i == position ? R.drawable.icon_red_point
					: R.drawable.welcome_gray_point);
		}
	}

	private class ImageCycleAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A new ImageView is made for every page instantiated, and the listener is asked to
			// load it each time.
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured as final, so the click reports the index this page was
					// built for.
					if (mListener != null) {
						mListener.onImageClick(position, v);
					}
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (mListener != null) {
				mListener.displayImage(mImageUrls.get(position), imageView);
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
