// Stands in for the Baidu location SDK's com.baidu.location.BDLocation: one location answer.
package com.baidu.location;

public class BDLocation {

	/** A GPS fix. */
	static final int TypeGpsLocation = 61;
	/** A network fix. */
	static final int TypeNetWorkLocation = 161;
	/** No fix could be had. */
	static final int TypeServerError = 167;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String city;

	/** An empty answer: no type, no point, no city. */
	public BDLocation() {
		this(0, Double.MIN_VALUE, Double.MIN_VALUE, null);
	}

	BDLocation(int locType, double latitude, double longitude, String city) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** e.g. "上海市"; null when no address was asked for or there is no fix. */
	public String getCity() {
		return city;
	}
}
