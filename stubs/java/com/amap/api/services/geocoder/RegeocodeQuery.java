// Stands in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeQuery: the point to
// name, the radius in metres to look for an address in, and the point's coordinate type.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	final LatLonPoint point;
	final float radius;

	/** latLonType: "autonavi" (GCJ-02), the only type the app sends and the one taken here. */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
	}
}
