// Stands in for AMap's map SDK MarkerOptions (not served): what a marker is made from; every setter
// keeps its value and returns the options for chaining.
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {

	/**
	 * Only position, title and snippet reach Marker; AMap also draws the icon and the rest.
	 */
	LatLng position;
	String title;
	String snippet;
	BitmapDescriptor icon;
	ArrayList<BitmapDescriptor> icons;
	int period;
	float anchorU = 0.5f;
	float anchorV = 1f;
	boolean draggable;
	boolean flat;
	boolean perspective;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** Images shown in turn, one every period (see period). */
	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		this.icons = icons;
		return this;
	}

	public MarkerOptions period(int period) {
		this.period = period;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions setFlat(boolean flat) {
		this.flat = flat;
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		this.perspective = perspective;
		return this;
	}
}
