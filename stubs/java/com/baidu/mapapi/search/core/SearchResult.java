// Stands in for the Baidu search SDK's com.baidu.mapapi.search.core.SearchResult: the error state
// that every Baidu search result carries.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND
	}

	public ERRORNO error;
}
