/*
 * Stand-in for com.baidu.mapapi.utils.route.RouteParaOption (Baidu Map SDK, not served by any
 * registry): start, end and bus strategy of a route opened in the Baidu Map app.
 */
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

public class RouteParaOption {

	public enum EBusStrategyType {
		/**
		 * The SDK's EBusStrategyType also offers other strategies, such as bus_time_first.
		 */
		bus_recommend_way
	}

	LatLng startPoint;
	LatLng endPoint;
	String startName;
	String endName;

	public RouteParaOption startPoint(LatLng startPoint) {
		this.startPoint = startPoint;
		return this;
	}

	public RouteParaOption endPoint(LatLng endPoint) {
		this.endPoint = endPoint;
		return this;
	}

	public RouteParaOption startName(String startName) {
		this.startName = startName;
		return this;
	}

	public RouteParaOption endName(String endName) {
		this.endName = endName;
		return this;
	}

	/** 公交策略；只有“推荐”一种，无需保存 */
	public RouteParaOption busStrategyType(EBusStrategyType type) {
		return this;
	}
}
