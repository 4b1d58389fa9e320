/*
 * Stand-in for com.baidu.mapapi.search.route.OnGetRoutePlanResultListener (Baidu Map SDK, not
 * served by any registry): the answers of a RoutePlanSearch.
 */
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);
}
