/*
 * Lets the user pick a POI category from a two-level expandable list and runs a Baidu nearby
 * search for it around the map centre kept in CommonData. Category data comes from the
 * CategoryPoiGroup singleton. A child click calls searchPoiWithCategory, and Baidu calls back
 * onGetPoiResult, which stores the result in CommonData and opens SearchResultActivity. Because
 * the result in CommonData is shared, the value it held before the latest search is kept in
 * originSearchObj and written back in onDestroy. A progress dialog covers each search, and
 * cancelling it makes the later callback drop its result.
 */
package com.solritro.citroen.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.solritro.citroen.R;
import com.solritro.citroen.model.CategoryPoiGroup;
import com.solritro.citroen.model.SPoiInfo;
import com.solritro.citroen.task.GenericTask;
import com.solritro.citroen.task.TaskListener;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.LOG;
import com.solritro.citroen.utils.ToastUtil;
import com.solritro.citroen.widget.ExpandListView;
import com.solritro.citroen.widget.ProgressDialogUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PoiCategoryActivity extends Activity implements OnGetPoiSearchResultListener {
	
	private TextView txt_search_content = null;
	private ImageButton btn_back = null;
	private SPoiInfo current_poi_item = null; //--保存 搜索的 当前条目信息
	
	//--是否搜索被取消
	private boolean bSearchCanceled = false;	
	
	private ExpandListView list_poi_category = null;
	private ExpandableListAdapter mAdapter = null;
	
	private List<Map<String, String>> groups=null;
	private List<List<Map<String, String>>> childs= null;	
	
	//--打开时的搜索结果，未搜索就离开时放回它
	private PoiResult originSearchObj = CommonData.getInstance().getSearchResultObject();
	
	/**
	 * True when the intent extra load_more is set. It switches the title to the nearby-search text
	 * and makes a successful search store its category as the current keyword.
	 */
	private boolean bLoadMore = false;
	
	private GenericTask task_poi_search;
	private String searchType="";
	
	private TaskListener requestListener = new TaskListener() {
		
		@Override
		public void onPostExecute(GenericTask task, Bundle result) {
			LOG.d(task.getClass().toString());
			result.getInt("result");
		}
		
		@Override
		public String getName() {
			return "request_suggestion";
		}
		
		@Override
		public void onPreExecute(GenericTask task) {
		}
		
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
		
		@Override
		public void onCancelled(GenericTask task) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_poi_category);
		
		btn_back = (ImageButton)findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PoiCategoryActivity.this.finish();
			}
		});
		
		txt_search_content = (TextView)findViewById(R.id.txt_navibar_title);
		
		//--通过 intent发过来的 Poi 详细信息项
		String extra_string = this
				.getIntent()
				.getStringExtra("poi_item");

		LOG.d(extra_string + "");
		// Any parse failure, including a missing poi_item extra, is swallowed and leaves
		// current_poi_item null.
		try {
			JSONObject jsobj = new JSONObject(extra_string);
			current_poi_item = CommonData
				.ObjectToSPoiInfo(jsobj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//-- 是否是POI 更多导致的 搜索
		bLoadMore = getIntent().getBooleanExtra("load_more", false);
		
		String s_cur_search_keyword = CommonData.getInstance().getKeyword();
		// A null or empty keyword falls back to poi_untitled before it is put into the title
		// format.
		if (s_cur_search_keyword == null || "".equals(s_cur_search_keyword)){
			s_cur_search_keyword = getString(R.string.poi_untitled);
		}
		if (!bLoadMore){
			txt_search_content.setText(
					String.format(
							CommonUtils.getStringByResId(R.string.title_category_search), 
							s_cur_search_keyword));
		} else {
			//-- 如果是周边搜索，显示 “周边搜索”文字
			txt_search_content.setText(CommonUtils.getStringByResId(R.string.title_nearby_search));
		}
		setupView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		CommonData.getInstance().setBaiduPoiPageResult(originSearchObj);
		super.onDestroy();
	}
	
	
	private void setupView(){
		list_poi_category = (ExpandListView)findViewById(R.id.list_poi_category);
		list_poi_category.setHeaderView(getLayoutInflater().inflate(R.layout.category_group_header, list_poi_category,false));
		
		
		list_poi_category.setGroupIndicator(null);// 去掉默认带的箭头
		groups = CategoryPoiGroup.getInstance().getPoiGroups();
		childs = CategoryPoiGroup.getInstance().getPoiChilds();
		// Group maps are read by key "g" and child maps by key "c", each bound to one TextView id;
		// the child click handler reads the same "c" key as the search keyword.
		mAdapter = new ExpandListAdapter(this,
				 list_poi_category,
				 groups, 
				 R.layout.category_group_header, 
				 new String[] {"g"},
				 new int[] {R.id.groupto },
				 childs, 
				 R.layout.category_child, 
				 new String[] {"c"},
				 new int[] {R.id.childto});
		list_poi_category.setAdapter(mAdapter);
		list_poi_category.setDividerHeight(0);
		list_poi_category.setHeaderDividersEnabled(true);
		//-- 跟着一起滚动的时候需要
		list_poi_category.setCacheColorHint(Color.TRANSPARENT);
		
		list_poi_category.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
                
				Map<String, String> childCategory = childs.get(groupPosition).get(childPosition);
				String keyword = childCategory.get("c");
				
				searchPoiWithCategory(keyword);
				
				return true;
			}
		});
	}
	
	
	/**
	 * 在当前中心点周边进行POI 搜索，并记录所选分类
	 * @param type 所选分类
	 * @return 是否发起了搜索
	 */
	private boolean searchPoiWithCategory(String type) {
		boolean ret = false;
		
		// A new search is refused, returning false, while task_poi_search reports RUNNING.
		// Otherwise the cancel flag is reset so an earlier cancel does not discard this result.
		if (task_poi_search != null &&
				task_poi_search.getStatus() == AsyncTask.Status.RUNNING){
			ret = false;
		} else {	
			bSearchCanceled = false;
			
			//--显示搜索动画
			DialogInterface.OnCancelListener task_cancel_listener = new DialogInterface.OnCancelListener() {				
				@Override
				public void onCancel(DialogInterface dialog) {
					bSearchCanceled = true;				
				}
			};
			ProgressDialogUtils.showProgressDialog(this, getString(R.string.searching), task_cancel_listener);
			
			//-- 记录原有的搜索对象
			originSearchObj = CommonData.getInstance().getSearchResultObject();
			PoiSearch mSearch = CommonData.getInstance().getSearchObject();
			PoiNearbySearchOption option = new PoiNearbySearchOption();
			option.location(CommonData.getInstance().getCentrePoint().GetBaiduLatLng());
			// Searches a radius of 100000 around the shared centre point with the category as
			// keyword; results arrive asynchronously in onGetPoiResult because this activity is
			// set as the listener.
			option.radius(100000);
			option.keyword(type);
			mSearch.setOnGetPoiSearchResultListener(this);
			mSearch.searchNearby(option);
			// The category is kept so onGetPoiResult can set it as the keyword when bLoadMore is
			// true.
			this.searchType = type;
			//--请求成功
			ret = true;
		}
		
		return ret;
	}

	
	
	/**
	 * 获取POI搜索结果，包括searchInCity，searchNearby，searchInBound返回的搜索结果
	 * @param mkPoiResult
	 */
	@Override
	public void onGetPoiResult(PoiResult mkPoiResult) {
		//--搜素完成，加载蒙板 取消
		ProgressDialogUtils.cancelProgressDialog();
		
		//--如果搜素被取消
		if (bSearchCanceled){
			//--直接返回
			return;
		}
		
		// The dialog is dismissed before the cancel check, so it closes either way, and a
		// cancelled search leaves CommonData untouched. A null result or RESULT_NOT_FOUND shows
		// the no-result toast. Any other result is stored even if it has zero pages, in which case
		// the same toast appears instead of opening SearchResultActivity.
		if (mkPoiResult == null || mkPoiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND){
			//--显示无结果
			ToastUtil.showToast(R.string.toast_no_result, Toast.LENGTH_SHORT);
		} else {
			//--现在起 搜索结果就在此 响应体函数内部 
			CommonData.getInstance().setBaiduPoiPageResult(mkPoiResult);
		
			if (mkPoiResult.getTotalPageNum() > 0){		
				Intent search_intent = new Intent(this, SearchResultActivity.class);
				try{
					if(bLoadMore){
						//--如果是查看更多，需要设置当前keyword
						CommonData.getInstance().setKeyword(searchType);
					}
					// The nearby flag tells SearchResultActivity the list came from a nearby
					// search; if anything here throws, the keyword is reset to empty and the
					// activity still starts.
					search_intent.putExtra("nearby", true);
				} catch (Exception ex){
					//--出错 初始化keyword
					CommonData.getInstance().setKeyword("");
					ex.printStackTrace();
				}
				this.startActivity(search_intent);
			} else {
				ToastUtil.showToast(R.string.toast_no_result, Toast.LENGTH_SHORT);				
			}
		}
	}

	/**
	 * 获取POI详情搜索结果，得到searchPoiDetail返回的搜索结果
	 * @param poiDetailResult
	 */
	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
	}

}
