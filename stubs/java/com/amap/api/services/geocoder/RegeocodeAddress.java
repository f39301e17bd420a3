// Stands in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeAddress: the address
// found for a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

	private final String formatAddress;

	RegeocodeAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	/** City and street address, e.g. "上海市黄浦区南京东路20号"; "" when no address lies within the radius. */
	public String getFormatAddress() {
		return formatAddress;
	}
}
