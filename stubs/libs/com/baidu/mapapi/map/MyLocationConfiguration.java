/*
 * Stand-in for com.baidu.mapapi.map.MyLocationConfiguration (Baidu Map SDK, not served by any
 * registry): how the "my location" dot is shown; in FOLLOWING and COMPASS mode the map centre
 * follows it.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	final LocationMode locationMode;
	final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		// enableDirection is ignored and no direction arrow is drawn, unlike the real map.
		this.locationMode = mode;
		this.customMarker = customMarker;
	}
}
