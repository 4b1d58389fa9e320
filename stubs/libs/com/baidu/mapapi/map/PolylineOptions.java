/*
 * Stand-in for com.baidu.mapapi.map.PolylineOptions (Baidu Map SDK, not served by any registry):
 * a line through map points, used here for the drawn route.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {

	private List<LatLng> points = new ArrayList<LatLng>();
	private int color = 0xAA3377FF;
	private int width = 10;

	public PolylineOptions points(List<LatLng> points) {
		// No check here; the real options reject fewer than two points.
		this.points = points;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	/** 线宽，像素 */
	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Polyline(points, color, width);
	}
}
