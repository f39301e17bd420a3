// Stands in for the Baidu search SDK's com.baidu.mapapi.search.core.PoiInfo: one POI, its location in
// Baidu coordinates (BD-09).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public enum POITYPE {
		POINT(0);

		private final int value;

		POITYPE(int value) {
			this.value = value;
		}

		public int getInt() {
			return value;
		}
	}

	public String uid;
	public String name;
	public String address;
	public String phoneNum;
	public LatLng location;
	public POITYPE type;
}
