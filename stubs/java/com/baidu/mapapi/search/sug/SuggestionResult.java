// Stands in for the Baidu search SDK's com.baidu.mapapi.search.sug.SuggestionResult (with
// SuggestionInfo): the suggested names for what has been typed.
package com.baidu.mapapi.search.sug;

import java.util.List;

public class SuggestionResult {

	public static class SuggestionInfo {
		/** The suggested text. */
		public String key;
	}

	private final List<SuggestionInfo> suggestions;

	SuggestionResult(List<SuggestionInfo> suggestions) {
		this.suggestions = suggestions;
	}

	/** null when nothing was found. */
	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
