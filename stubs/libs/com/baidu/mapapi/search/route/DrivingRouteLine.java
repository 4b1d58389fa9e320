/*
 * Stand-in for com.baidu.mapapi.search.route.DrivingRouteLine (Baidu Map SDK, not served by any
 * registry). No road network can be had, so the route is the straight line from start to end and
 * its distance the great-circle distance in metres.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteLine {

	// 地球平均半径，米
	private static final double EARTH_RADIUS = 6371008.8;

	private final List<LatLng> points = new ArrayList<LatLng>();
	private final int distance;

	DrivingRouteLine(LatLng start, LatLng end) {
		points.add(start);
		points.add(end);
		double lat1 = Math.toRadians(start.latitude);
		double lat2 = Math.toRadians(end.latitude);
		double sinLat = Math.sin((lat2 - lat1) / 2);
		double sinLng = Math.sin(Math.toRadians(end.longitude - start.longitude) / 2);
		double a = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
		distance = (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a))));
	}

	/** 路线长度，米 */
	public int getDistance() {
		return distance;
	}

	/** 路线经过的点，从起点到终点 */
	public List<LatLng> getPoints() {
		return points;
	}
}
