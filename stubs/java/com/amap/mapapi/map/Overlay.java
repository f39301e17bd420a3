// Stands in for the old AMap SDK's Overlay (not served): something drawn over a MapView; the base
// draws nothing.
package com.amap.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
