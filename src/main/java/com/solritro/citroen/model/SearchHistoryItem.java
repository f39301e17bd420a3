/*
 * Records one searched keyword with its search count, an image name and a time in milliseconds
 * since the epoch, set at construction. The nested comparator orders items newest first.
 */
package com.solritro.citroen.model;

import java.util.Comparator;
import java.util.Date;

public class SearchHistoryItem {

	private String keyword;
	private long update_time;
	private long search_times;
	private String Imagename;
	
	public SearchHistoryItem(String keyword, long search_times, String image_name) {
		super();
		this.keyword = keyword;
		this.update_time = new Date().getTime();
		this.search_times = search_times;
		this.Imagename = image_name;
	}

	public String getKeyword() {
		return this.keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public long getUpdateTime() {
		return this.update_time;
	}

	public void setUpdateTime(long update_time) {
		this.update_time = update_time;
	}
	
	public String getImagename() {
		return this.Imagename;
	}

	public void setImagename(String image_name) {
		this.Imagename = image_name;
	}
	
	public long getSearchTimes() {
		return search_times;
	}

	public void setSearchTimes(long search_times) {
		this.search_times = search_times;
	}
	
	public static HistoryComparator createCompare() {
		return new HistoryComparator();
	}

	public static class HistoryComparator implements Comparator<SearchHistoryItem> {

		@Override
		public int compare(SearchHistoryItem first, SearchHistoryItem second) {
			// The result is mapped by its sign rather than cast to int, so a large gap cannot
			// overflow. For example, first 2000 and second 1000 give 1000, hence -1, and first
			// sorts earlier; equal times give 0.
			long ret = first.getUpdateTime() - second.getUpdateTime();
			return (ret > 0 ? -1 : (ret < 0 ? 1 : 0));
		}
	}
}
