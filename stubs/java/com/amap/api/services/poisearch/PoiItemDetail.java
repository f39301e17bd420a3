// Stands in for the AMap search SDK's com.amap.api.services.poisearch.PoiItemDetail, which the app's
// OnPoiSearchListener names but never receives here (no detail search is asked for).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
