/*
 * Stand-in for com.baidu.mapapi.search.route.TransitRouteResult (Baidu Map SDK, not served by any
 * registry); the stand-in's RoutePlanSearch makes no transit searches.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
