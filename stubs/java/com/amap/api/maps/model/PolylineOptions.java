// Stands in for AMap's map SDK PolylineOptions (not served): the points of a line to draw. Only
// the route overlay uses it.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolylineOptions {

	final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions add(LatLng... points) {
		this.points.addAll(Arrays.asList(points));
		return this;
	}
}
