/*
 * Stand-in for com.baidu.location.BDLocation (Baidu Location SDK, not served by any registry): one
 * fix, taken from an android.location.Location.
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;

	BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 精度半径，米 */
	public float getRadius() {
		return radius;
	}
}
