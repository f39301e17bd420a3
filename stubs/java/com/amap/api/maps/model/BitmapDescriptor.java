// Stands in for AMap's map SDK BitmapDescriptor (not served): a marker image, held as the drawable
// resource id or the bitmap it was made from.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	final int resourceId;
	final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}
}
