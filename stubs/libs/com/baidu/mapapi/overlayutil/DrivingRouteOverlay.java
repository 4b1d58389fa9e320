/*
 * Stand-in for com.baidu.mapapi.overlayutil.DrivingRouteOverlay (a helper shipped as source with
 * the Baidu Map SDK's samples, not served): draws a DrivingRouteLine on a BaiduMap as a line
 * through its points. It has no markers of its own, so marker taps are not consumed.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {

	private final BaiduMap baiduMap;
	private DrivingRouteLine routeLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(DrivingRouteLine routeLine) {
		this.routeLine = routeLine;
	}

	public void addToMap() {
		if (routeLine != null) {
			baiduMap.addOverlay(new PolylineOptions().points(routeLine.getPoints()).color(0xAA3377FF).width(10));
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
