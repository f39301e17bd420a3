// Stands in for AMap's map SDK Marker (not served): a marker that AMap keeps (position, title,
// snippet); its info window is drawn by the map's InfoWindowAdapter, one window at a time.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {

	private final AMap map;
	private final String id;
	private LatLng position;
	private final String title;
	private final String snippet;
	private boolean infoWindowShown;
	private boolean removed;

	/** Made by AMap.addMarker from the options' values at that moment. */
	public Marker(AMap map, String id, MarkerOptions options) {
		this.map = map;
		this.id = id;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void showInfoWindow() {
		if (removed)
			return;
		map.showInfoWindow(this);
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		if (infoWindowShown) {
			infoWindowShown = false;
			map.hideInfoWindow(this);
		}
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	/** Takes the marker (and its info window) off the map; again on a removed marker does nothing. */
	public void destroy() {
		if (removed)
			return;
		hideInfoWindow();
		removed = true;
		map.removeMarker(this);
	}
}
