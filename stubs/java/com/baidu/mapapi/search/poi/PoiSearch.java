// Stands in for the Baidu search SDK's com.baidu.mapapi.search.poi.PoiSearch: a nearby search over
// stubserver.PoiData (its GCJ-02 points compared with the BD-09 centre turned to GCJ-02 by
// cn.safetrip.u.ll, the POIs handed back in BD-09). The POIs within the radius that match the
// option's keyword (any POI without one) count, nearest first, in pages of 10 (the first page is
// answered). The result reaches the listener on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

import cn.safetrip.u.ll;
import stubserver.PoiData;

public class PoiSearch {

	private static final int PAGE_CAPACITY = 10;

	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		int[] gcj = ll.d((int) Math.round(option.location.latitude * 1E6), (int) Math.round(option.location.longitude * 1E6));
		List<PoiData.Poi> found = PoiData.around(option.keyword, gcj[0] / 1E6, gcj[1] / 1E6, option.radius, true);
		final PoiResult result;
		if (found.isEmpty()) {
			result = new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, 0);
		} else {
			List<PoiInfo> pois = new ArrayList<PoiInfo>();
			// Always the first page of 10, since this option keeps no page number or capacity,
			// unlike the Baidu one.
			for (PoiData.Poi poi : PoiData.page(found, 0, PAGE_CAPACITY)) {
				PoiInfo info = new PoiInfo();
				info.uid = poi.id;
				info.name = poi.name;
				info.address = poi.address;
				info.phoneNum = poi.phone;
				int[] bd = ll.e((int) Math.round(poi.lat * 1E6), (int) Math.round(poi.lng * 1E6));
				info.location = new LatLng(bd[0] / 1E6, bd[1] / 1E6);
				info.type = PoiInfo.POITYPE.POINT;
				pois.add(info);
			}
			result = new PoiResult(SearchResult.ERRORNO.NO_ERROR, pois, PoiData.pageCount(found.size(), PAGE_CAPACITY));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}
}
