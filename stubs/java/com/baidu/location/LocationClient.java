// Stands in for the Baidu location SDK's com.baidu.location.LocationClient: it hands on to the
// platform's LocationManager. Once started, until stopped, it answers every scan span (once, for a
// span below 1000 ms) on the main looper with the newest last known fix of the GPS (when asked to
// open it) and network providers. The platform's WGS-84 fix is turned into GCJ-02 with the published formula, and
// into BD-09 with cn.safetrip.u.ll when "bd09ll" is asked for; the city is that of the nearest POI of
// stubserver.PoiData. Without a fix the answer has type 167 (no location).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import cn.safetrip.u.ll;
import stubserver.PoiData;

public class LocationClient {

	// The Krasovsky ellipsoid of the WGS-84 to GCJ-02 formula: semi-major axis, eccentricity squared.
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		int type = BDLocation.TypeGpsLocation;
		// Without location permission, getLastKnownLocation throws SecurityException out of this
		// posted scan; the Baidu SDK answers with an error type instead of throwing.
		if (option.openGps) {
			fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (network != null && (fix == null || network.getTime() > fix.getTime())) {
			fix = network;
			type = BDLocation.TypeNetWorkLocation;
		}
		if (fix == null) {
			return new BDLocation(BDLocation.TypeServerError, Double.MIN_VALUE, Double.MIN_VALUE, null);
		}
		double[] gcj = wgs84ToGcj02(fix.getLatitude(), fix.getLongitude());
		String city = null;
		if (option.isNeedAddress) {
			PoiData.Poi nearest = PoiData.nearest(gcj[0], gcj[1]);
			if (nearest != null) {
				city = nearest.city;
			}
		}
		// Any other type gives GCJ-02 here, "bd09" included, while the Baidu SDK answers "bd09" in
		// its own Mercator coordinates.
		if ("bd09ll".equals(option.coorType)) {
			int[] bd = ll.e((int) Math.round(gcj[0] * 1E6), (int) Math.round(gcj[1] * 1E6));
			return new BDLocation(type, bd[0] / 1E6, bd[1] / 1E6, city);
		}
		return new BDLocation(type, gcj[0], gcj[1], city);
	}

	// WGS-84 to GCJ-02 (the published formula on the Krasovsky ellipsoid); unchanged outside China.
	private static double[] wgs84ToGcj02(double lat, double lng) {
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] { lat, lng };
		}
		double dLat = transformLat(lng - 105.0, lat - 35.0);
		double dLng = transformLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lat + dLat, lng + dLng };
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
