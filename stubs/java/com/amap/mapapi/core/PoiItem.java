// Stands in for the old AMap SDK's PoiItem (not served): a POI holding the id, point, title and
// snippet (address) it is made with; it is given no phone or area code, so those are null.
package com.amap.mapapi.core;

public class PoiItem {

	private final String poiId;
	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public PoiItem(String poiId, GeoPoint point, String title, String snippet) {
		this.poiId = poiId;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getTel() {
		return null;
	}

	public String getAdCode() {
		return null;
	}
}
