// Stands in for the old AMap SDK's MapView (not served): a plain view that draws no map. Its view
// stays on Beijing at zoom 10 (the old SDK's opening view); getProjection turns points into its
// pixels for that view.
package com.amap.mapapi.map;

import android.content.Context;
import android.view.View;

import com.amap.mapapi.core.GeoPoint;

public class MapView extends View {

	static final GeoPoint CENTRE = new GeoPoint(39909230, 116397428);
	static final int ZOOM = 10;

	private final Projection projection = new Projection(this);

	public MapView(Context context) {
		super(context);
	}

	public Projection getProjection() {
		return projection;
	}
}
