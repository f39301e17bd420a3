// Stands in for AMap's map SDK LatLng (not served): a point in degrees (GCJ-02), as given.
package com.amap.api.maps.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
