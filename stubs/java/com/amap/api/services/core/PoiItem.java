// Stands in for the AMap search SDK's com.amap.api.services.core.PoiItem: one POI of a result page.
package com.amap.api.services.core;

public class PoiItem {

	private final String poiId;
	private final LatLonPoint point;
	private final String title;
	private final String snippet;
	private String tel;

	/** snippet: the address. */
	public PoiItem(String id, LatLonPoint point, String title, String snippet) {
		this.poiId = id;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String getPoiId() {
		return poiId;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
