// Stands in for AMap's map SDK UiSettings (not served): the map's own controls and gestures. The
// stand-in draws no controls, so the switches change nothing.
package com.amap.api.maps;

public class UiSettings {

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}
}
