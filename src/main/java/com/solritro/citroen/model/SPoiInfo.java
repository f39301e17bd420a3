/*
 * Carries a place's name, address, phone, id, type and position, built from an AMap PoiItem, a
 * Baidu PoiInfo, plain values or a bare SLatLng, and turned back into either SDK's object. The
 * position is held as an SLatLng in millionths of a degree. The Baidu constructor passes the
 * coordinates through ll.d first, while the AMap constructor takes its E6 values as they are.
 */
package com.solritro.citroen.model;

import cn.safetrip.u.ll;

import com.amap.api.maps.model.LatLng;
import com.amap.mapapi.core.PoiItem;
import com.baidu.mapapi.search.core.PoiInfo;

public class SPoiInfo {

	private String name;
	private String address;
	private SLatLng slatlng;
	private String telephone;
	private String id;
	private int ePoiType;
	
	public SPoiInfo(PoiItem poiInfo) {
		address = poiInfo.getSnippet();
		name = poiInfo.getTitle();
		// id is left null and ePoiType 0 here, since a PoiItem supplies neither.
		slatlng = new SLatLng(poiInfo.getPoint().getLatitudeE6(), poiInfo.getPoint().getLongitudeE6());
		telephone = poiInfo.getTel();
	}

	public SPoiInfo(PoiInfo poiInfo) {
		address = poiInfo.address;
		name = poiInfo.name;
	
		// Gives the same point that new SLatLng(poiInfo.location) would, since that constructor
		// does the same scaling and ll.d call.
		int[] gps = ll.d((int)(poiInfo.location.latitude*1E6), (int)(poiInfo.location.longitude*1E6));
		slatlng = new SLatLng(gps[0], gps[1]);
		telephone = poiInfo.phoneNum;
		// poiInfo.type must be non-null, or this line throws a NullPointerException.
		ePoiType = poiInfo.type.getInt();
	}
	
	public SPoiInfo(String addr, String Title, String phone, int nLatE6, int nLonE6) {
		address = addr;
		name = Title;
		slatlng = new SLatLng(nLatE6, nLonE6);
		telephone = phone;
	}
	
	/**
	 * Only this constructor fills the strings with ""; the others leave any field they don't set
	 * null.
	 */
	public SPoiInfo() {
		name = "";
		address = "";
		slatlng = null;
		telephone = "";
		id = "";
		ePoiType = 0;
	}

	/**
	 * Every other field stays null and ePoiType stays 0.
	 */
	public SPoiInfo(SLatLng mSlatlng) {
		slatlng = mSlatlng;
	}

	public PoiItem GetAMapPoiInfo() {
		
		// Throws if slatlng is null, as it is after the no-argument constructor.
		return new PoiItem(null, slatlng.GetAMapGeoPoint(), name, address);
	}
	
	public LatLng GetAMapPoiInfoFromAPI() {
		// Builds a fresh LatLng with the same values as GetAMapLatLng, which is called twice to
		// read them.
		return new LatLng(slatlng.GetAMapLatLng().latitude, slatlng.GetAMapLatLng().longitude);
	}

	public PoiInfo GetBaiduPoiInfo() {
		// Only location is filled; name, address and phone are not copied into the Baidu object.
		PoiInfo BaiduPoiInfo = new PoiInfo();
		BaiduPoiInfo.location = slatlng.GetBaiduLatLng();
		return BaiduPoiInfo;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public SLatLng getSlatlng() {
		return slatlng;
	}

	public void setSlatlng(SLatLng slatlng) {
		this.slatlng = slatlng;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getePoiType() {
		return ePoiType;
	}

	public void setePoiType(int ePoiType) {
		this.ePoiType = ePoiType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
}
