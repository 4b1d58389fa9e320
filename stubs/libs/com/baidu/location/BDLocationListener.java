/*
 * Stand-in for com.baidu.location.BDLocationListener (Baidu Location SDK, not served by any
 * registry): receives the fixes of a LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
