/*
 * Holds one point as two ints in millionths of a degree and hands it out in the forms that the
 * AMap and Baidu map SDKs take. The double and Baidu LatLng constructors scale to millionths and
 * pass the pair through ll.d, while the int and AMap LatLng constructors store values as given.
 * GetBaiduLatLng passes the stored pair through ll.e before scaling back.
 */
package com.solritro.citroen.model;

import cn.safetrip.u.ll;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.mapapi.core.GeoPoint;

public class SLatLng {

	private int mLat = 0;
	private int mLon = 0;	

	public SLatLng(double bdLat, double bdLng) {
		// convert (bdLat, bdLng) to (gpsLat, gpsLng)
		int[] gps = ll.d((int)(bdLat*1E6), (int)(bdLng*1E6));
		mLat = gps[0];
		mLon = gps[1];
	}

	public SLatLng(int lat, int lng) {
		mLat = lat;
		mLon = lng;
	}
	
	public SLatLng(LatLng point) {

		// The (int) cast truncates toward zero, so 39.9087654 becomes 39908765.4 and then
		// 39908765.
		mLat = (int) (point.latitude * 1E6);
		mLon = (int) (point.longitude* 1E6);
	}
	
	public SLatLng(com.baidu.mapapi.model.LatLng point) {

		int[] gps = ll.d((int) (point.latitude * 1E6), 
				(int) (point.longitude * 1E6));
		
		mLat = gps[0];
		mLon = gps[1];
	}

	public LatLng GetAMapLatLng() {
		return new LatLng(mLat/1E6, mLon/1E6);
	}
	
	public GeoPoint GetAMapGeoPoint() {
		return new GeoPoint(mLat, mLon);
	}
	
	public LatLonPoint GetAMapLatLonPoint() {
		return new LatLonPoint(mLat/1E6, mLon/1E6);
	}
	
	public com.baidu.mapapi.model.LatLng GetBaiduLatLng() {

		// convert to Baidu coordinates
		int[] bdPoint = ll.e(mLat, mLon);

		// construct the Baidu LatLng
		return new com.baidu.mapapi.model.LatLng(bdPoint[0]/1E6, bdPoint[1]/1E6);
	}

	public int[] GetSolritro() {

		// returns a new array; changing it does not change this point
		return new int[] { mLat, mLon };
	}
}
