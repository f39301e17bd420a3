// Stands in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeSearch (with
// OnGeocodeSearchListener): reverse geocoding over stubserver.PoiData. The address of the nearest POI
// within the query's radius answers, on the main looper with code 0.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import stubserver.PoiData;

public class GeocodeSearch {

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		double lat = query.point.getLatitude();
		double lng = query.point.getLongitude();
		PoiData.Poi poi = PoiData.nearest(lat, lng);
		String address = "";
		if (poi != null && PoiData.distance(lat, lng, poi.lat, poi.lng) <= query.radius) {
			address = poi.city + poi.address;
		}
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(address));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, 0);
				}
			}
		});
	}
}
