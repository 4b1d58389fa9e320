/*
 * Stand-in for com.baidu.mapapi.map.Marker (Baidu Map SDK, not served by any registry): an icon
 * whose bottom centre stands on a map point (a red dot when it has no icon); taps on it go to the
 * map's OnMarkerClickListener.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	final LatLng position;
	private final BitmapDescriptor icon;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex) {
		super(zIndex);
		this.position = position;
		this.icon = icon;
	}

	RectF bounds(MapView mapView) {
		PointF p = mapView.toScreen(position);
		Bitmap bitmap = icon == null ? null : icon.getBitmap(mapView.getContext());
		float w = bitmap == null ? mapView.dp(16) : bitmap.getWidth();
		float h = bitmap == null ? mapView.dp(16) : bitmap.getHeight();
		return new RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		RectF r = bounds(mapView);
		Bitmap bitmap = icon == null ? null : icon.getBitmap(mapView.getContext());
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, r.left, r.top, null);
		} else {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.RED);
			canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
		}
	}
}
