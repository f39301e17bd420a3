// Stands in for the AMap search SDK's com.amap.api.services.route.RouteSearch (with FromAndTo,
// WalkRouteQuery and OnRouteSearchListener): a walking route is one straight path from start to end
// with its real (great-circle) length, delivered on the main looper with code 0.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

import stubserver.PoiData;

public class RouteSearch {

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int errorCode);

		void onDriveRouteSearched(DriveRouteResult result, int errorCode);

		void onWalkRouteSearched(WalkRouteResult result, int errorCode);
	}

	public static class FromAndTo {
		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class WalkRouteQuery {
		private final FromAndTo fromAndTo;

		/** mode: the walking mode (0, the default, is all the app asks for). */
		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}
	}

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		LatLonPoint from = query.fromAndTo.from;
		LatLonPoint to = query.fromAndTo.to;
		List<WalkPath> paths = new ArrayList<WalkPath>();
		// The path holds only its length, while the AMap WalkPath also gives a duration and the
		// walking steps.
		paths.add(new WalkPath((float) PoiData.distance(from.getLatitude(), from.getLongitude(),
				to.getLatitude(), to.getLongitude())));
		final WalkRouteResult result = new WalkRouteResult(paths, from, to);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onWalkRouteSearched(result, 0);
				}
			}
		});
	}
}
