/*
 * Stand-in for com.baidu.mapapi.map.BaiduMap (Baidu Map SDK, not served by any registry): the
 * state of a MapView - zoom and centre, overlays, the info window and the "my location" dot -
 * which the view draws. Without a centre set, the map centres on the info window, else on
 * my location, else on the first marker.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	float zoom = 12;
	private LatLng target;
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	MyLocationConfiguration myLocationConfiguration;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	InfoWindow infoWindow;
	OnMarkerClickListener markerClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
		mapView.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		mapView.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		if (myLocationConfiguration != null
				&& myLocationConfiguration.locationMode != MyLocationConfiguration.LocationMode.NORMAL) {
			target = new LatLng(data.latitude, data.longitude);
		}
		mapView.invalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.zoom != null) {
			// The real map keeps the zoom between its minimum and maximum levels; this stub takes
			// any value.
			zoom = update.zoom;
		}
		if (update.target != null) {
			target = update.target;
		}
		mapView.invalidate();
	}

	/** 不做动画，直接换到新的状态 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
		mapView.invalidate();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		mapView.invalidate();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		Collections.sort(overlays, new Comparator<Overlay>() {
			@Override
			public int compare(Overlay a, Overlay b) {
				return a.zIndex < b.zIndex ? -1 : a.zIndex == b.zIndex ? 0 : 1;
			}
		});
		mapView.invalidate();
		return overlay;
	}

	/** 清除全部覆盖物和信息窗 */
	public void clear() {
		overlays.clear();
		infoWindow = null;
		mapView.invalidate();
	}

	LatLng getTarget() {
		if (target != null) {
			return target;
		}
		if (infoWindow != null) {
			return infoWindow.position;
		}
		if (myLocationData != null) {
			return new LatLng(myLocationData.latitude, myLocationData.longitude);
		}
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker) {
				return ((Marker) overlay).position;
			}
		}
		return new LatLng(0, 0);
	}
}
