// Stands in for the old AMap SDK's Projection (not served): turns a point into the pixels of its
// MapView (Web Mercator, 256 px tiles, the view's centre on the map's centre).
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** Writes the pixel into out (a new Point when out is null) and returns it. */
	public Point toPixels(GeoPoint point, Point out) {
		if (out == null)
			out = new Point();
		double worldSize = 256.0 * (1 << MapView.ZOOM);
		double x = (mercatorX(point) - mercatorX(MapView.CENTRE)) * worldSize;
		double y = (mercatorY(point) - mercatorY(MapView.CENTRE)) * worldSize;
		out.set((int) Math.round(mapView.getWidth() / 2.0 + x),
				(int) Math.round(mapView.getHeight() / 2.0 + y));
		return out;
	}

	private static double mercatorX(GeoPoint point) {
		return (point.getLongitudeE6() / 1E6 + 180) / 360;
	}

	private static double mercatorY(GeoPoint point) {
		double sin = Math.sin(Math.toRadians(point.getLatitudeE6() / 1E6));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
