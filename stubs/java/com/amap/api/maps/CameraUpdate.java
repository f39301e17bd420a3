// Stands in for AMap's map SDK CameraUpdate (not served): one change of the camera, applied by
// AMap.moveCamera / animateCamera to the current camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

	CameraUpdate() {
	}

	/** The camera after this change; the map keeps the zoom within its levels. */
	abstract CameraPosition apply(CameraPosition current);
}
