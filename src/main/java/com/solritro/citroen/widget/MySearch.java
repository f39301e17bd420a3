/*
 * Starts AMap POI searches and Baidu keyword suggestion requests, and reports results through the
 * static Listener. Each search method builds a new query and PoiSearch for page 0 with ten items
 * per page, replacing the previous ones, and runs it asynchronously. Results arrive in
 * onpoisearchlistener, which stores them in CommonData and calls refresh. page reuses the latest
 * query to fetch another page, bSearchCanceled lets a caller drop results that arrive after
 * cancelling, and suggestions go to refreshSuggestion.
 */
package com.solritro.citroen.widget;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.solritro.citroen.R;
import com.solritro.citroen.model.SLatLng;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.ToastUtil;

public class MySearch{

	
	// search poi
	private int currentPage = 0;
	private PoiSearch poiSearch;
	private PoiSearch.Query query;
	private PoiSearchSuggestionListAdapter suggestion_list_adapter;
	private SuggestionSearchOption mSuggestionOption = null;
	private SuggestionSearch mSuggestionSearch = null;
	/**
	 * Stays as set until setbSearchCanceled changes it; starting a search does not reset it.
	 */
	private boolean bSearchCanceled = false; // 判断搜索的标志量
	 private Context mContext;
	 /**
	  * Static, so one listener serves every MySearch instance and the last one assigned receives
	  * all results.
	  */
	 public static Listener mListener;
	 
	 private OnGetSuggestionResultListener onsuggestionresultlistener=new OnGetSuggestionResultListener() {
			
			@Override
			public void onGetSuggestionResult(SuggestionResult res) {
				// Null results or null suggestion lists are dropped without a callback; otherwise
				// mListener must already be set.
				if (res == null || res.getAllSuggestions() == null) {
					
				} else {
					mListener.refreshSuggestion(res);
				}
				
			}
		};
	 // 搜索结果监听
		private PoiSearch.OnPoiSearchListener onpoisearchlistener=new PoiSearch.OnPoiSearchListener() {
			
			@Override
			public void onPoiSearched(PoiResult poiResult, int rcode) {
				// The progress dialog is closed for every result, including cancelled and failed
				// ones.
				ProgressDialogUtils.cancelProgressDialog();
				if (rcode == 0) { // 正常返回结果
					if(!bSearchCanceled) {// 是否取消标志，默认是正常搜索
					// The result is stored before its items are checked, so CommonData holds even
					// an empty page.
					CommonData.getInstance().setPoiPageResult(poiResult);
					if (poiResult.getPois() !=null ) {
						if (poiResult.getPois().size() > 0) {
							if (mListener!= null) {
								mListener.refresh();
							}
						} else {
							ToastUtil.showToast(R.string.toast_no_result,
									Toast.LENGTH_SHORT);
							}
						} else {
							ToastUtil.showToast(R.string.toast_no_result,
									Toast.LENGTH_SHORT);
						}
					}
				} else if (rcode == 27) {
					// Code 27 also shows the no-result toast; any other nonzero code ends with no
					// message.
					ToastUtil.showToast(R.string.toast_no_result,
							Toast.LENGTH_SHORT);
				} 

			}
			
			@Override
			public void onPoiItemDetailSearched(PoiItemDetail detail, int errorCode) {
				
			}
		};
	 public  interface Listener
	{
		abstract public void refresh();
		abstract public void refreshSuggestion(SuggestionResult res);
		
	}
	 
	 public MySearch(Context mContext){
		 this.mContext=mContext;
		// 初始化搜索框监听
			mSuggestionSearch = SuggestionSearch.newInstance();
			mSuggestionSearch.setOnGetSuggestionResultListener(onsuggestionresultlistener);
		
	 }

	 public boolean getbSearchCanceled() {
		 return bSearchCanceled;
	 }
	 
	 public void setbSearchCanceled(boolean bSearchCanceled) {
		 this.bSearchCanceled=bSearchCanceled;
	 }
	 
	 public void searchArround(SLatLng latLng,String keyWord,int roundeDis){
		//poi搜索
		 query = new PoiSearch.Query(keyWord, "", "");
			query.setPageSize(10);// 设置每页最多返回多少条poiitem
			query.setPageNum(0);// 设置查第一页
			query.setLimitDiscount(false);
			query.setLimitGroupbuy(false);
			poiSearch = new PoiSearch(mContext, query);
			poiSearch.setOnPoiSearchListener(onpoisearchlistener);
			// Limits the search to a circle of radius roundeDis around latLng; discount and
			// group-buy filters were turned off above.
			poiSearch.setBound(new PoiSearch.SearchBound(latLng.GetAMapLatLonPoint(), roundeDis, true));
			poiSearch.searchPOIAsyn();
		 
	 }
	/**
	 * 提供城市内搜索
	 * 
	 * @param searchInfo
	 * @param strCity
	 */
	public void searchIncity(String searchInfo,String strCity) {
		// 构造 PoiSearch 对象

		query = new PoiSearch.Query(searchInfo, "", strCity);
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
		poiSearch = new PoiSearch(mContext, query);
		poiSearch.setOnPoiSearchListener(onpoisearchlistener);
		poiSearch.searchPOIAsyn();

	}

	/**
	 * 根据关键字进行POI处理并显示 分类等可以由处理类自行处理
	 * 
	 * @param keyWord
	 */
	public void searchKeyWord(String keyWord) {
		// The city is read from CommonData at call time.
		query = new PoiSearch.Query(keyWord, "",
				CommonData.getInstance().getCityName());
		query.setPageSize(10);// 设置最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
		
		poiSearch = new PoiSearch(mContext, query);
		poiSearch.setOnPoiSearchListener(onpoisearchlistener);
		poiSearch.searchPOIAsyn();
	}
	/**
	 * SUGGESTION 列表
	 * 
	 * @param cs
	 * @param cityName
	 */
	public void suggestionSearch(CharSequence cs, String cityName) {
		// cs must not be null; results arrive in onsuggestionresultlistener.
		mSuggestionSearch.requestSuggestion(new SuggestionSearchOption()
				.keyword(cs.toString()).city(cityName));
	}
	
	public void page(int page,PoiResult poiResult) {
		// Does nothing until a search has run. currentPage is updated before the bound check, but
		// a page equal to or above getPageCount is not fetched, so with 3 pages, page 2 is
		// requested and page 3 is not.
		if (query != null && poiSearch != null && poiResult != null) {
			currentPage = page;
			if (poiResult.getPageCount() > currentPage) {
				query.setPageNum(currentPage);// 设置查后一页
				// Reuses the existing PoiSearch; the new page arrives in the same listener and
				// replaces the stored result in CommonData.
				poiSearch.searchPOIAsyn();
			}
		}

	}	
}
