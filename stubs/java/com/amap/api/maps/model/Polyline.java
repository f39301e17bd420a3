// Stands in for AMap's map SDK Polyline (not served): a line that AMap keeps. Only the route
// overlay uses it.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

	private final AMap map;
	private final List<LatLng> points;

	/** Made by AMap.addPolyline. */
	public Polyline(AMap map, PolylineOptions options) {
		this.map = map;
		this.points = new ArrayList<LatLng>(options.points);
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void remove() {
		map.removePolyline(this);
	}
}
