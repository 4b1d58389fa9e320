/*
 * Stand-in for com.baidu.navisdk.BNaviModuleManager (Baidu Navi SDK, not served by any registry).
 * The app uses getActivity() as "the current Activity" for a Context. The stand-in follows the
 * activities of the current application (the last one created or resumed); until it has seen
 * one, it takes a running activity from the framework's own activity records.
 */
package com.baidu.navisdk;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.Map;

public class BNaviModuleManager {

	private static Application sApplication;
	private static Activity sActivity;

	public static Activity getActivity() {
		track();
		Activity activity = sActivity;
		return activity != null ? activity : runningActivity();
	}

	private static synchronized void track() {
		Application application = ActivityThread.currentApplication();
		if (application == null || application == sApplication) {
			return;
		}
		sApplication = application;
		sActivity = null;
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				sActivity = activity;
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				sActivity = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				if (sActivity == activity) {
					sActivity = null;
				}
			}
		});
	}

	/** 从 ActivityThread 的记录里找一个活着的 Activity，优先未暂停的 */
	private static Activity runningActivity() {
		Activity found = null;
		try {
			Field field = ActivityThread.class.getDeclaredField("mActivities");
			field.setAccessible(true);
			Map<?, ?> records = (Map<?, ?>) field.get(ActivityThread.currentActivityThread());
			for (Object record : records.values()) {
				Field activityField = record.getClass().getDeclaredField("activity");
				Field pausedField = record.getClass().getDeclaredField("paused");
				activityField.setAccessible(true);
				pausedField.setAccessible(true);
				Activity activity = (Activity) activityField.get(record);
				if (activity != null && !activity.isFinishing() && (found == null || !pausedField.getBoolean(record))) {
					found = activity;
				}
			}
		} catch (Exception e) {
			// 记录读不到时没有可给的 Activity
		}
		return found;
	}
}
