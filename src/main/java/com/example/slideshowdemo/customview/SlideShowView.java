/*
 * Shows a self-advancing, wrap-around banner of advert images in a ViewPager, with a row of dots
 * marking the current advert; tapping an image opens a screen chosen by the advert's jump type.
 * Construction first builds the pages from cached advert JSON, then requests fresh data; the
 * parsed reply replaces the shared homeAdvertBeans and rebuilds the pages, and a non-empty reply
 * is cached. initUI pads the list with a copy of the last advert in front and one of the first at
 * the end, and the page-change listener jumps from those copies to the matching real page. A
 * single-thread scheduler posts a message at a fixed interval, and the handler advances the pager
 * on the thread that built the view.
 */
package com.example.slideshowdemo.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.beltalia.R;
import cn.beltalia.bean.HomeAdvertBean;
import cn.beltalia.bean.RobGiftInfoBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.ui.NewsDetail2Activity;
import cn.beltalia.ui.RobGiftListActivity;
import cn.beltalia.ui.newUI.DishesGridListActivity;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.CacheUtil;
import cn.beltalia.util.Constants;
import cn.beltalia.util.HttpUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("HandlerLeak")
public class SlideShowView extends FrameLayout {

	// 自动轮播启用开关
	private final static boolean isAutoPlay = true;
	/**
	 * Seconds between automatic page advances; the first advance comes 1 second after startPlay.
	 */
	private final static int TIME_INTERVAL = 6; 
	private final static int IMAGE_COUNT = 5; 

	private List<ImageView> imageViewsList;
	private List<View> dotViewsList;
	/**
	 * Holds the adverts in padded order once initUI has run, so for A, B, C it is C, A, B, C, A.
	 */
	private LinkedList<HomeAdvertBean> homeAdvertBeans;

	private ViewPager viewPager;

	/**
	 * Last index set by the handler; it counts padded pages, not adverts.
	 */
	private int currentItem = 0;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	// 定时任务
	private ScheduledExecutorService scheduledExecutorService;
	private Context context;
	private AQuery aQuery;

	public SlideShowView(AQuery aQuery) {
		this(aQuery, null);
	}

	public SlideShowView(AQuery aQuery, AttributeSet attrs) {
		this(aQuery, attrs, 0);
	}

	public SlideShowView(AQuery aQuery, AttributeSet attrs, int defStyle) {
		super(aQuery.getContext(), attrs, defStyle);
		context = aQuery.getContext();
		this.aQuery = aQuery;
		// initData loads the pages before startPlay schedules the task, and the task does nothing
		// while viewPager is still null, e.g. when neither the cache nor the network has delivered
		// adverts yet.
		initData();
		startPlay();
	}

	/**
	 * 开始轮播图切换
	 */
	private void startPlay() {
		// Each call makes a new executor; the constructor makes the first one, so the first attach
		// finds it running and starts nothing.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1,
				TIME_INTERVAL, TimeUnit.SECONDS);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts only after onDetachedFromWindow has shut the previous executor down, so a
		// re-attached view resumes the rotation.
		if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
			startPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (scheduledExecutorService != null) {
			// shutdownNow stops the periodic task, so it no longer posts messages while the view
			// is off screen.
			scheduledExecutorService.shutdownNow();
		}
	}

	/**
	 * 初始化相关Data
	 */
	private void initData() {
		imageViewsList = new ArrayList<ImageView>();
		dotViewsList = new ArrayList<View>();
		initCache();
		getPicUrl();

	}

	/**
	 * 初始化Views等UI
	 */
	private void initUI(Context context) {

		// A null list (no cache, or none parsed from it) or an empty list leaves the view without
		// pages.
		if (homeAdvertBeans == null || homeAdvertBeans.size() == 0) {
			return;
		}
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this,
				true);

		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		dotLayout.removeAllViews();
		dotViewsList.clear();

		imageViewsList.clear();
		// 首尾各加一张，用于循环滑动
		homeAdvertBeans.add(0, homeAdvertBeans.get(homeAdvertBeans.size() - 1));
		// After the insert at index 0, index 1 holds the original first advert.
		homeAdvertBeans.add(homeAdvertBeans.get(1));

		for (int i = 0; i < homeAdvertBeans.size(); i++) {
			ImageView view = new ImageView(context);
			LayoutParams imageParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			final HomeAdvertBean homeAdvertBeanview = homeAdvertBeans.get(i);

			String jumpType = homeAdvertBeanview.getJump_type();
			// The tag carries the advert to instantiateItem, which reads the picture URL from it
			// when the page is created.
			view.setTag(homeAdvertBeanview);
			// Jump types 1 and 2 both open the news detail with the advert's jump id. Type 3 opens
			// the gift list with a gift bean carrying that id, type 4 opens the gift list with no
			// extra, and type 6 opens the dish grid. Any other type leaves the image without a
			// click action.
			if("1".equals(jumpType)){  //新闻
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(aQuery.getContext(),NewsDetail2Activity.class);
						intent.putExtra("newId", homeAdvertBeanview.getJump_newid());
						aQuery.getContext().startActivity(intent);
					}
				});
			}
			else if("2".equals(jumpType)){    //公告
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(aQuery.getContext(),NewsDetail2Activity.class);
						intent.putExtra("newId", homeAdvertBeanview.getJump_newid());
						aQuery.getContext().startActivity(intent);
					}
				});
			}
			else if("3".equals(jumpType)){
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						RobGiftInfoBean robGiftInfoBean = new RobGiftInfoBean();
						robGiftInfoBean.setId(homeAdvertBeanview.getJump_newid());
						Intent intent = new Intent(aQuery.getContext(),RobGiftListActivity.class);
						intent.putExtra("gift_info", robGiftInfoBean);
						aQuery.getContext().startActivity(intent);
					}
				});
				
			}else if("4".equals(jumpType)){
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(aQuery.getContext(),RobGiftListActivity.class);
						aQuery.getContext().startActivity(intent);
					}
				});
			}else if("6".equals(jumpType)){
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(aQuery.getContext(),DishesGridListActivity.class);
						intent.putExtra("jump_newid", homeAdvertBeanview.getJump_newid());
						aQuery.getContext().startActivity(intent);
					}
				});
			}
			
			view.setScaleType(ImageView.ScaleType.FIT_XY);

			view.setLayoutParams(imageParams);

			imageViewsList.add(view);

			if (homeAdvertBeans.size() > 1) { // 有多张时才添加点
				// The two padding pages get no dot, so dot i belongs to padded page i + 1.
				if (i == 0 || i == (homeAdvertBeans.size() - 1))
					continue;
				ImageView dotView = new ImageView(context);

				LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				dotParams.leftMargin = 4;
				dotParams.rightMargin = 4;

				dotView.setBackgroundResource(R.drawable.welcome_gray_point);

				dotLayout.addView(dotView, dotParams);

				dotViewsList.add(dotView);

			}

		}
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setFocusable(true);
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		// Index 1 is the first real advert, so the banner starts on it rather than on the copied
		// last advert.
		viewPager.setCurrentItem(1);

	}
	
	private void initCache() {
		HttpUtil<Object> httpUtil = new HttpUtil<Object>(getContext());
		String url = Constants.getUrl(getContext(),
				"/index.php/ADGetData/getHomeAdvert");
		// The cache key is the completed form of the same endpoint that getPicUrl requests, with
		// no parameters.
		String completeUrl = httpUtil.getCompleteURL(url, null);
		try {
			String repString = CacheUtil.getJsonCache(context, completeUrl);
			Gson gson = new Gson();
			homeAdvertBeans = gson.fromJson(repString,
					new TypeToken<LinkedList<HomeAdvertBean>>() {
					}.getType());
			// Builds pages at once from cached data so the banner has content before the network
			// reply arrives; an IOException from the cache read skips this step.
			initUI(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getPicUrl() {
		HttpUtil<LinkedList<HomeAdvertBean>> httpUtil = new HttpUtil<LinkedList<HomeAdvertBean>>(
				aQuery, new TypeToken<LinkedList<HomeAdvertBean>>() {
				}.getType());
		httpUtil.setOnHttpListener(
				new HttpListener<LinkedList<HomeAdvertBean>>() {

					@Override
					public void initAjaxCallback(
							AjaxCallback<?> ajaxCallback) {

					}

					@Override
					public void callback(String url, String response,
							LinkedList<HomeAdvertBean> t, AjaxStatus status) {
						// Proceeds only when the status is 200 with a body and a list was parsed.
						// An empty list then clears the data, and initUI returns early.
						if (!(status.getCode() == 200 && response != null
								&& t != null)) {
							return;
						}

						// The fresh list replaces whatever the cache produced, and initUI pads it
						// again.
						homeAdvertBeans = t;
						initUI(context);
						// Only a non-empty reply is cached, so an empty reply never overwrites
						// earlier cached adverts.
						if (t != null && t.size() > 0) {
							try {
								CacheUtil.setJsonCache(context, url, response);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void abort() {

					}
				}).get(
				Constants.getUrl(getContext(),
						"/index.php/ADGetData/getHomeAdvert"), null);
	}

	/**
	 * 轮播切换任务
	 */
	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			if (viewPager == null) {
				return;
			}
			synchronized (viewPager) {
				// This runs on the executor thread; the next index is computed in the handler.
				// The page change is posted to the handler, which runs on the thread that
				// constructed the view, because ViewPager must only be changed there.
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * 在主线程中切换到当前页
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The index wraps over the padded size, so with 5 pages, 4 goes to 0, and
			// onPageSelected then moves off the padding page.
			currentItem = (viewPager.getCurrentItem() + 1) % imageViewsList.size();
			viewPager.setCurrentItem(currentItem);
		}

	};

	/**
	 * ViewPager适配器
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes only the page view; the ImageView stays in imageViewsList and is added back
			// when the page is instantiated again.
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
		}

		@Override
		public int getCount() {
			// Counts the padded pages, which is two more than the number of adverts whenever any
			// exist.
			return imageViewsList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each instantiation starts an image load for the advert in the view's tag, so a page
			// loads again whenever the pager recreates it.
			ImageView imageView = imageViewsList.get(position);
			HomeAdvertBean homeAdvertBean = (HomeAdvertBean) imageView.getTag();
			imageLoader.displayImage(homeAdvertBean.getPic_url(), imageView,
					Constants.IMAGE_OPTIONS, animateFirstListener);
			container.addView(imageViewsList.get(position));
			return imageViewsList.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(ViewGroup container) {

			super.startUpdate(container);
		}

	}

	/**
	 * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Shadows the class constant; it records whether the last scroll state seen was settling
		 * (true) or a drag (false).
		 */
		boolean isAutoPlay = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {
			switch (arg0) {
			case 1:// 手势滑动中
				isAutoPlay = false;
				break;
			case 2:// 界面切换中
				isAutoPlay = true;
				break;
			// The idle jumps below run only when no settling state followed the last drag, because
			// settling sets isAutoPlay to true.
			case 0:// 滑动结束，即切换完毕或者加载完毕
				// 当前为最后一张，此时从右向左滑，则切换到第一张
				if (viewPager.getCurrentItem() == viewPager.getAdapter()
						.getCount() - 1 && !isAutoPlay) {
					viewPager.setCurrentItem(0, true);
				}
				// 当前为第一张，此时从左向右滑，则切换到最后一张
				else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1, true);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			// Maps each padding page to its real twin: with padded C, A, B, C, A (size 5), page 0
			// maps to 3 and page 4 maps to 1, while pages 1 to 3 map to themselves.
			int site = 0;
			if (pos == 0) {
				site = homeAdvertBeans.size() - 2;
			} else if (pos == homeAdvertBeans.size() - 1) {
				site = 1;
			} else {
				site = pos;
			}
			if (pos != site) {
				// Jumps without animation; the onPageSelected call this triggers for the real page
				// then updates the dots.
				viewPager.setCurrentItem(site, false);
			} else {
				for (int i = 0; i < dotViewsList.size(); i++) {
					// Real page site owns dot site - 1, so page 3 lights dot 2.
					if (i == site - 1) {
						dotViewsList.get(i).setBackgroundResource(
								R.drawable.icon_red_point);
					} else {
						dotViewsList.get(i).setBackgroundResource(
								R.drawable.welcome_gray_point);
					}
				}
			}
		}
	}
}
