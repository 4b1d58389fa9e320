/*
 * Stand-in for com.baidu.mapapi.utils.route.BaiduMapRoutePlan (Baidu Map SDK, not served by any
 * registry): opens the transit route in the installed Baidu Map app through its documented
 * "baidumap://map/direction" URI. Throws when the app is missing (ActivityNotFoundException) or
 * the end point is missing.
 */
package com.baidu.mapapi.utils.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapRoutePlan {

	public static boolean openBaiduMapTransitRoute(RouteParaOption para, Context context) {
		if (para.endPoint == null) {
			throw new IllegalArgumentException("终点不能为空");
		}
		String uri = "baidumap://map/direction?origin=" + Uri.encode(point(para.startPoint, para.startName))
				+ "&destination=" + Uri.encode(point(para.endPoint, para.endName)) + "&mode=transit";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.setPackage("com.baidu.BaiduMap");
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}

	private static String point(LatLng latLng, String name) {
		if (latLng == null) {
			return name == null ? "" : name;
		}
		return "latlng:" + latLng.latitude + "," + latLng.longitude + (name == null ? "" : "|name:" + name);
	}
}
