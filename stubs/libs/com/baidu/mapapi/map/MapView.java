/*
 * Stand-in for com.baidu.mapapi.map.MapView (Baidu Map SDK, not served by any registry; no map
 * tiles can be had): a plain view that draws its BaiduMap - a neutral ground with a grid, the
 * overlays (route lines, markers), the "my location" dot with its accuracy circle and the info
 * window - in a Web-Mercator projection around the map centre at the map's zoom level. A tap on
 * the info window or on a marker goes to its listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX;
	private float downY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty: the real MapView pauses its rendering here; this view only redraws when invalidated.
	 */
	public void onPause() {
	}

	public void onResume() {
		invalidate();
	}

	public void onDestroy() {
		map.clear();
	}

	float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	/** 整个世界在当前缩放级别下的边长（像素），每级翻倍 */
	private double worldSize() {
		return dp(256) * Math.pow(2, map.zoom);
	}

	private double[] project(LatLng latLng) {
		double world = worldSize();
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latLng.latitude))));
		double x = (latLng.longitude + 180) / 360 * world;
		double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
		return new double[] { x, y };
	}

	PointF toScreen(LatLng latLng) {
		double[] p = project(latLng);
		double[] c = project(map.getTarget());
		return new PointF((float) (p[0] - c[0] + getWidth() / 2.0), (float) (p[1] - c[1] + getHeight() / 2.0));
	}

	/** 一米在当前位置和缩放级别下是几个像素 */
	private float metresToPixels(double latitude, float metres) {
		double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(latitude)) / worldSize();
		return (float) (metres / metresPerPixel);
	}

	private RectF infoWindowBounds() {
		InfoWindow window = map.infoWindow;
		Bitmap bitmap = window == null ? null : window.bitmapDescriptor.getBitmap(getContext());
		if (bitmap == null) {
			return null;
		}
		PointF p = toScreen(window.position);
		float bottom = p.y + window.yOffset;
		return new RectF(p.x - bitmap.getWidth() / 2f, bottom - bitmap.getHeight(), p.x + bitmap.getWidth() / 2f, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.parseColor("#EDEAE2"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.parseColor("#D6D2C8"));
		float step = dp(64);
		for (float x = 0; x < getWidth(); x += step) {
			canvas.drawLine(x, 0, x, getHeight(), paint);
		}
		for (float y = 0; y < getHeight(); y += step) {
			canvas.drawLine(0, y, getWidth(), y, paint);
		}

		for (Overlay overlay : new ArrayList<Overlay>(map.overlays)) {
			overlay.draw(canvas, this);
		}

		MyLocationData data = map.myLocationData;
		if (map.myLocationEnabled && data != null) {
			PointF p = toScreen(new LatLng(data.latitude, data.longitude));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x333377FF);
			canvas.drawCircle(p.x, p.y, metresToPixels(data.latitude, data.accuracy), paint);
			BitmapDescriptor custom = map.myLocationConfiguration == null ? null
					: map.myLocationConfiguration.customMarker;
			Bitmap bitmap = custom == null ? null : custom.getBitmap(getContext());
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight() / 2f, null);
			} else {
				paint.setColor(Color.WHITE);
				canvas.drawCircle(p.x, p.y, dp(8), paint);
				paint.setColor(Color.parseColor("#3377FF"));
				canvas.drawCircle(p.x, p.y, dp(6), paint);
			}
		}

		RectF bounds = infoWindowBounds();
		if (bounds != null) {
			canvas.drawBitmap(map.infoWindow.bitmapDescriptor.getBitmap(getContext()), bounds.left, bounds.top, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Drags and pinches are ignored, unlike the real map, which pans and zooms on gestures;
		// only a short tap is acted on.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				performClick();
				tap(event.getX(), event.getY());
			}
			return true;
		}
		return true;
	}

	private void tap(float x, float y) {
		RectF bounds = infoWindowBounds();
		if (bounds != null && bounds.contains(x, y)) {
			if (map.infoWindow.listener != null) {
				map.infoWindow.listener.onInfoWindowClick();
			}
			return;
		}
		List<Overlay> overlays = map.overlays;
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay overlay = overlays.get(i);
			if (overlay instanceof Marker && ((Marker) overlay).bounds(this).contains(x, y)) {
				if (map.markerClickListener != null) {
					map.markerClickListener.onMarkerClick((Marker) overlay);
				}
				return;
			}
		}
	}
}
