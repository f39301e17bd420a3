// Stands in for AMap's map SDK CameraUpdateFactory (not served): zoom in/out by one level, move the
// centre, or move the centre to a zoom level.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate zoomIn() {
		return zoomBy(1f);
	}

	public static CameraUpdate zoomOut() {
		return zoomBy(-1f);
	}

	private static CameraUpdate zoomBy(final float amount) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current) {
				return new CameraPosition(current.target, current.zoom + amount);
			}
		};
	}

	public static CameraUpdate changeLatLng(final LatLng target) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current) {
				return new CameraPosition(target, current.zoom);
			}
		};
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current) {
				return new CameraPosition(target, zoom);
			}
		};
	}
}
