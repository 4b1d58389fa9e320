/*
 * Stand-in for com.baidu.mapapi.search.route.WalkingRouteResult (Baidu Map SDK, not served by any
 * registry); the stand-in's RoutePlanSearch makes no walking searches.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
