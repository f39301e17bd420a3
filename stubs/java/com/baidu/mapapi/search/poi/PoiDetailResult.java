// Stands in for the Baidu search SDK's com.baidu.mapapi.search.poi.PoiDetailResult, which the app's
// OnGetPoiSearchResultListener names but never receives here (the app asks for no POI details).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
