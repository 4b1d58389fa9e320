/*
 * Stand-in for com.baidu.location.LocationClientOption (Baidu Location SDK, not served by any
 * registry): whether GPS is used besides the network provider and the interval between fixes.
 * The coordinate type is not converted: fixes are the device's own (WGS-84).
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** 不做坐标转换：位置是设备自己的 WGS-84 坐标 */
	public void setCoorType(String coorType) {
	}

	/** 两次定位之间的毫秒数 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
