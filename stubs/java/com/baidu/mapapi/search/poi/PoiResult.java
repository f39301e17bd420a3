// Stands in for the Baidu search SDK's com.baidu.mapapi.search.poi.PoiResult: the outcome of a
// nearby search, its error state, its first page of POIs and the number of pages it fills.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

	private final List<PoiInfo> pois;
	private final int totalPageNum;

	PoiResult(ERRORNO error, List<PoiInfo> pois, int totalPageNum) {
		this.error = error;
		this.pois = pois;
		this.totalPageNum = totalPageNum;
	}

	/** null when nothing was found. */
	public List<PoiInfo> getAllPoi() {
		return pois;
	}

	public int getTotalPageNum() {
		return totalPageNum;
	}
}
