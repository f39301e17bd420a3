// Stands in for the AMap search SDK's com.amap.api.services.poisearch.PoiResult: one page of POIs and
// the number of pages the query fills.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {

	private final ArrayList<PoiItem> pois;
	private final int pageCount;

	private PoiResult(ArrayList<PoiItem> pois, int pageCount) {
		this.pois = pois;
		this.pageCount = pageCount;
	}

	/** Only the page count and the POIs are kept; the query, bound and suggestions are not read here. */
	public static PoiResult createPagedResult(PoiSearch.Query query, PoiSearch.SearchBound bound,
			List<String> suggestionKeywords, List<SuggestionCity> suggestionCities, int pageSize,
			int pageCount, ArrayList<PoiItem> pois) {
		return new PoiResult(pois, pageCount);
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}

	public int getPageCount() {
		return pageCount;
	}
}
