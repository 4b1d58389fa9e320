/*
 * Stand-in for com.baidu.mapapi.map.Overlay (Baidu Map SDK, not served by any registry): a thing
 * drawn on the map, with the caller's extra info.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.os.Bundle;

public abstract class Overlay {

	final int zIndex;
	private Bundle extraInfo;

	Overlay(int zIndex) {
		this.zIndex = zIndex;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	abstract void draw(Canvas canvas, MapView mapView);
}
