// Stands in for AMap's map SDK MapView (not served): a plain FrameLayout holding its AMap, made from
// layouts or code. It draws no map; the info window of the map's marker is its child view. Once on
// screen its map reports it has loaded; after onDestroy the map calls no more listeners.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final AMap map = new AMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * Empty, unlike AMap's MapView, whose map needs onCreate before it works.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.destroy();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		map.load();
	}
}
