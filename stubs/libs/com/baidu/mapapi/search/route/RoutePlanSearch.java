/*
 * Stand-in for com.baidu.mapapi.search.route.RoutePlanSearch (Baidu Map SDK, not served by any
 * registry; no route service can be had): a driving search answers on the main thread through the
 * listener with one DrivingRouteLine, the straight line from start to end, or RESULT_NOT_FOUND
 * when start or end is missing.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public final class RoutePlanSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		if (option.from != null && option.from.location != null && option.to != null && option.to.location != null) {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.routeLines.add(new DrivingRouteLine(option.from.location, option.to.location));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}
}
