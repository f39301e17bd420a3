// Stands in for AMap's map SDK WalkRouteOverlay (not served): holds a walking path and its two ends;
// addToMap puts a start and an end marker and the path's line on the AMap, removeFromMap takes them
// off again, zoomToSpan moves the camera so both ends fit on the screen. The line is drawn straight
// from start to end, as the walking paths here are.
package com.amap.api.maps.overlay;

import android.content.Context;
import android.util.DisplayMetrics;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteOverlay {

	// Room in pixels left around the route by zoomToSpan.
	private static final int PADDING = 50;

	private final Context context;
	private final AMap map;
	private final WalkPath path;
	private final LatLng start;
	private final LatLng end;
	private final List<Marker> markers = new ArrayList<Marker>();
	private Polyline line;

	public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start,
			LatLonPoint end) {
		this.context = context;
		this.map = map;
		this.path = path;
		this.start = new LatLng(start.getLatitude(), start.getLongitude());
		this.end = new LatLng(end.getLatitude(), end.getLongitude());
	}

	public void addToMap() {
		markers.add(map.addMarker(new MarkerOptions().position(start).title("起点")));
		markers.add(map.addMarker(new MarkerOptions().position(end).title("终点")));
		line = map.addPolyline(new PolylineOptions().add(start, end));
	}

	public void removeFromMap() {
		for (Marker marker : markers)
			marker.destroy();
		markers.clear();
		if (line != null) {
			line.remove();
			line = null;
		}
	}

	/** Centres the camera between the ends at the largest zoom (Web Mercator, 256 px tiles) that shows both. */
	public void zoomToSpan() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// This fits the whole display less the padding, not the MapView, which is what AMap's
		// overlay fits the ends into.
		double width = Math.max(1, metrics.widthPixels - 2 * PADDING);
		double height = Math.max(1, metrics.heightPixels - 2 * PADDING);
		double x1 = mercatorX(start.longitude), x2 = mercatorX(end.longitude);
		double y1 = mercatorY(start.latitude), y2 = mercatorY(end.latitude);
		double zoom = map.getMaxZoomLevel();
		double dx = Math.abs(x1 - x2), dy = Math.abs(y1 - y2);
		if (dx > 0)
			zoom = Math.min(zoom, log2(width / (256 * dx)));
		if (dy > 0)
			zoom = Math.min(zoom, log2(height / (256 * dy)));
		LatLng centre = new LatLng(latitudeOf((y1 + y2) / 2), (start.longitude + end.longitude) / 2);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, (float) zoom));
	}

	// The world as the unit square: x grows east from longitude -180, y grows south from the top.
	private static double mercatorX(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double latitudeOf(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
