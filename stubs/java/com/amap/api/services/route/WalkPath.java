// Stands in for the AMap search SDK's com.amap.api.services.route.WalkPath: one walking path, here the
// straight way from start to end.
package com.amap.api.services.route;

public class WalkPath {

	private final float distance;

	WalkPath(float distance) {
		this.distance = distance;
	}

	/** Length in metres. */
	public float getDistance() {
		return distance;
	}
}
