/*
 * Holds process-wide state for the app. onCreate stores the single Application object in a static
 * field so screens can reach it through getInstance, then configures the shared image loader
 * before any screen displays images. Screens register themselves with addActivity so that
 * killAllAc can close them together. Screens also exchange booking and unread-message flags
 * through plain getters and setters on this object, kept in memory only and reset when the process
 * restarts.
 */
package cn.beltalia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.beltalia.bean.OrderInfo;
import cn.beltalia.util.PreferencesUtil;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.LinkedList;
import java.util.List;

/**
 * @ClassName: FoodApp
 * @Description: 应用程序：图片加载初始化、需要一起关闭的界面、订台状态
 */
public class FoodApp extends Application {
	/**
	 * Null until onCreate runs; getInstance and isApkDebugable both depend on it being set.
	 */
	private static FoodApp instance = null;

	/** 用killAllAc一起关闭的界面 **/
	private List<Activity> activityList = new LinkedList<Activity>();
	/** 订台或取消后为true，订台记录页据此重新加载 **/
	private boolean bookNewTable = false;
	/** 当前可点菜的订台 **/
	private OrderInfo availableTable = null;
	/** 上次订台的餐厅id，不能为null **/
	private String lastRestaunrantId = "";
	private boolean advanceOrder = false;
	private boolean hasNew = false;
	/** 本次运行第一次进入城市选择 **/
	private boolean firstEntryCityInterface = true;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the image loader is configured, so any code reached from there can already
		// use getInstance.
		instance = this;
		initImageLoader(getApplicationContext());
	}

	public static FoodApp getInstance() {
		return instance;
	}

	/**
	 * 初始化图片加载，磁盘缓存大小取设置里的key_cache_size（默认50M）
	 */
	public static void initImageLoader(Context context) {
		// Read from preferences as a long; the value must fit in an int because the builder below
		// receives it after a cast.
		long cacheSize = PreferencesUtil.getInstance(context).getValue("key_cache_size", 52428800L);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize((int) cacheSize)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 是否为可调试的安装包（调试包才能修改服务器地址）
	 */
	public static boolean isApkDebugable() {
		// Before onCreate there is no ApplicationInfo to read, so this reports a non-debuggable
		// build.
		if (instance == null) {
			return false;
		}
		return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public void addActivity(Activity activity) {
		// Duplicate registrations are ignored, so killAllAc finishes each screen only once.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 关闭所有登记过的界面
	 */
	public void killAllAc() {
		for (Activity activity : activityList) {
			// Skips screens that are already closing, so finish is not called on them a second
			// time.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Empties the list so the finished activities are no longer referenced here.
		activityList.clear();
	}

	public boolean isBookNewTable() {
		return bookNewTable;
	}

	public void setBookNewTable(boolean bookNewTable) {
		this.bookNewTable = bookNewTable;
	}

	public OrderInfo getAvailableTable() {
		return availableTable;
	}

	public void setAvailableTable(OrderInfo availableTable) {
		this.availableTable = availableTable;
	}

	public String getLastRestaunrantId() {
		return lastRestaunrantId;
	}

	public void setLastRestaunrantId(String lastRestaunrantId) {
		this.lastRestaunrantId = lastRestaunrantId;
	}

	public void setAdvanceOrder(boolean advanceOrder) {
		this.advanceOrder = advanceOrder;
	}

	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}

	public boolean isFirstEntryCityInterface() {
		return firstEntryCityInterface;
	}

	public void setFirstEntryCityInterface(boolean firstEntryCityInterface) {
		this.firstEntryCityInterface = firstEntryCityInterface;
	}
}
