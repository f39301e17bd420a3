// Stands in for the AMap search SDK's com.amap.api.services.core.SuggestionCity, a city suggested for
// a keyword; it only types a parameter of PoiResult.createPagedResult here (the app passes null).
package com.amap.api.services.core;

public class SuggestionCity {
}
