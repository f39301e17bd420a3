// Stands in for the Baidu search SDK's com.baidu.mapapi.search.poi.PoiNearbySearchOption: the keyword,
// the centre (BD-09) and the radius in metres of a nearby search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {

	String keyword;
	LatLng location;
	int radius;

	public PoiNearbySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PoiNearbySearchOption location(LatLng location) {
		this.location = location;
		return this;
	}

	public PoiNearbySearchOption radius(int radius) {
		this.radius = radius;
		return this;
	}
}
