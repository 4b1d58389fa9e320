/*
 * Stand-in for com.baidu.mapapi.map.OverlayOptions (Baidu Map SDK, not served by any registry):
 * what BaiduMap.addOverlay turns into an Overlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay createOverlay();
}
