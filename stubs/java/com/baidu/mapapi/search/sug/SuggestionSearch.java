// Stands in for the Baidu search SDK's com.baidu.mapapi.search.sug.SuggestionSearch: suggestions over
// stubserver.PoiData, the names of the first 10 POIs in the city that match the typed text (name,
// address or category), delivered on the main looper.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import stubserver.PoiData;

public class SuggestionSearch {

	private static final int MAX_SUGGESTIONS = 10;

	private OnGetSuggestionResultListener listener;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (PoiData.Poi poi : PoiData.page(PoiData.search(option.keyword, option.city), 0, MAX_SUGGESTIONS)) {
			SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
			info.key = poi.name;
			suggestions.add(info);
		}
		final SuggestionResult result = new SuggestionResult(suggestions.isEmpty() ? null : suggestions);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}
}
