/*
 * Records a searched place by name, with an optional address and a numeric city code.
 */
package com.solritro.citroen.model;

public class PoiSearchHistoryPlace {
	public String name;
	public String address;
	public int cityCode;
	
	public PoiSearchHistoryPlace(String name, String address, int cityCode) {
		this.name = name;
		this.address = address;
		this.cityCode = cityCode;
	}
	
	/**
	 * Name-only entry: the address is null and cityCode is 0.
	 */
	public PoiSearchHistoryPlace(String name) {
		this.name = name;
		this.address = null;
		this.cityCode = 0;
	}
}
