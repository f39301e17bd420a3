// Stands in for the AMap search SDK's com.amap.api.services.poisearch.PoiSearch (with Query,
// SearchBound and OnPoiSearchListener): a small working replacement over stubserver.PoiData.
// A keyword search in a city, or around a point within a radius (nearest first when asked), one
// 0-based page of the asked size; the page reaches the listener on the main looper with code 0.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

import stubserver.PoiData;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int errorCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int errorCode);
	}

	public static class Query {
		private final String query;
		private final String ctgr;
		private final String city;
		private int pageSize = 20;
		private int pageNum = 0;
		private boolean limitDiscount = false;
		private boolean limitGroupbuy = false;

		/** query: the keyword; ctgr: a category the POIs must have ("" for any); city: "" for the whole country. */
		public Query(String query, String ctgr, String city) {
			this.query = query;
			this.ctgr = ctgr;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		/** Only POIs with discount offers; the data holds none. */
		public void setLimitDiscount(boolean limitDiscount) {
			this.limitDiscount = limitDiscount;
		}

		/** Only POIs with group-buy offers; the data holds none. */
		public void setLimitGroupbuy(boolean limitGroupbuy) {
			this.limitGroupbuy = limitGroupbuy;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;
		private final boolean distanceSort;

		public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
			this.center = center;
			this.radius = radiusInMeters;
			this.distanceSort = isDistanceSort;
		}
	}

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	/** Searches with the query as it is now; the page is delivered later on the main looper. */
	public void searchPOIAsyn() {
		List<PoiData.Poi> found;
		if (bound != null) {
			found = PoiData.around(query.query, bound.center.getLatitude(), bound.center.getLongitude(),
					bound.radius, bound.distanceSort);
		} else {
			found = PoiData.search(query.query, query.city);
		}
		List<PoiData.Poi> matching = new ArrayList<PoiData.Poi>();
		if (!query.limitDiscount && !query.limitGroupbuy) {
			for (PoiData.Poi poi : found) {
				if (query.ctgr == null || poi.category.contains(query.ctgr)) {
					matching.add(poi);
				}
			}
		}
		ArrayList<PoiItem> items = new ArrayList<PoiItem>();
		for (PoiData.Poi poi : PoiData.page(matching, query.pageNum, query.pageSize)) {
			PoiItem item = new PoiItem(poi.id, new LatLonPoint(poi.lat, poi.lng), poi.name, poi.address);
			item.setTel(poi.phone);
			items.add(item);
		}
		final PoiResult result = PoiResult.createPagedResult(query, bound, null, null, query.pageSize,
				PoiData.pageCount(matching.size(), query.pageSize), items);
		final OnPoiSearchListener target = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onPoiSearched(result, 0);
				}
			}
		});
	}
}
