/*
 * Bottom popup for picking a province and then a city from two grids, storing the matching
 * WZCityInfo in CommonData when OK is pressed. Province data comes from maps cached in CommonData
 * or, when either is missing, from a WZAPI fetch whose success callback fills the grid. A province
 * click rebuilds the city grid and hides OK; a city click shows OK, which joins the last province
 * and city strings into the lookup key.
 */
package com.solritro.citroen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritro.citroen.api.WZAPI;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.WZCityInfo;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.widget.GridAdapterCity;
import com.solritro.citroen.widget.GridAdapterProvince;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WZPopupWindow extends PopupWindow {
	private View mMenuView;
	private RelativeLayout rl_province = null;
	private RelativeLayout rl_city = null;
	private TextView tv_province;
	private TextView tv_city;
	private Button btn_ok;
	private GridView gv_province;
	private GridView gv_city;
	GridAdapterProvince mGridAdapterProvince = null;
	GridAdapterCity mGridAdapterCity = null;
	private List<GridAdapterProvince.Item> mProvinceItems = new ArrayList<GridAdapterProvince.Item>();
    private List<GridAdapterCity.Item> mCityItems = new ArrayList<GridAdapterCity.Item>();
	/**
	 * map_cityInfo_new maps each province key to a string whose characters are its cities;
	 * map_wz_info_current maps the joined province and city key to its WZCityInfo.
	 */
	HashMap<String, String> map_cityInfo_new;
	HashMap<String, WZCityInfo> map_WZInfo ;
	HashMap<String, String> map_WZCityInfo;
	HashMap<String, WZCityInfo> map_wz_info_current;
	private String provinceStr;
	private String cityStr;
	private String platePrefix;
	private WZCityInfo wzCityInfo;
	/**
	 * Used only when CommonData has no cached maps; on success it fills the province grid and
	 * switches lookups to the fetched info map.
	 */
	WZAPI wzapi = new WZAPI(){

		@Override
		public void onGetWZInfoSuccess(ArrayList<WZCityInfo> wzInfos,
				HashMap<String, String> map_cityInfo,
				HashMap<String, WZCityInfo> map_wz_info) {
			super.onGetWZInfoSuccess(wzInfos, map_cityInfo, map_wz_info);
			getProvinceData(map_cityInfo);
			map_wz_info_current = map_wz_info;
		}
	};

	public WZPopupWindow(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog_wz, null);
		gv_province=(GridView)mMenuView.findViewById(R.id.gv_province);
		gv_city=(GridView)mMenuView.findViewById(R.id.gv_city);
		mGridAdapterProvince=new GridAdapterProvince(context, mProvinceItems);
		mGridAdapterCity=new GridAdapterCity(context, mCityItems);
		gv_province.setAdapter(mGridAdapterProvince);
		gv_city.setAdapter(mGridAdapterCity);
		map_WZCityInfo = CommonData.getInstance().getMap_WZCityInfo();
		map_WZInfo = CommonData.getInstance().getMap_WZInfo();
		// If either cached map is null, both grids stay empty until the fetch callback fires;
		// otherwise the cached maps fill the province grid at once.
		if(map_WZCityInfo == null || map_WZInfo == null){
			wzapi.getWZInfo(NaviAsstApp.handler);
		}else{
			getProvinceData(map_WZCityInfo);
			map_wz_info_current = map_WZInfo;
		}
		
		gv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clears the old province highlight and any city highlight, since a new province
				// replaces the city list.
				if(rl_province!=null){
					rl_province.setSelected(false);
					tv_province.setTextColor(Color.BLACK);
					
					if(rl_city!=null){
						rl_city.setSelected(false);
						tv_city.setTextColor(Color.BLACK);
					}
					
				}
				rl_province = (RelativeLayout) view.findViewById(R.id.rl_province);
				rl_province.setSelected(true);
				tv_province = (TextView) view.findViewById(R.id.tv_province);
				tv_province.setTextColor(Color.WHITE);
				provinceStr = mProvinceItems.get(position).text;
				// Hiding OK here forces a city pick for the new province before confirming;
				// cityStr still holds the previous choice until then.
				btn_ok.setVisibility(View.GONE);
				getCityData(provinceStr);
			}
		});
		
		gv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(rl_city!=null){
					rl_city.setSelected(false);
					tv_city.setTextColor(Color.BLACK);
				}
				rl_city = (RelativeLayout) view.findViewById(R.id.rl_city);
				rl_city.setSelected(true);
				tv_city = (TextView) view.findViewById(R.id.tv_city);
				tv_city.setTextColor(Color.WHITE);
				cityStr = mCityItems.get(position).text;
				// OK only appears once both a province and a city have been chosen.
				btn_ok.setVisibility(View.VISIBLE);
			}
		});
		
		// btn_ok is looked up after the grid listeners are registered; those listeners run only on
		// later clicks, by which time it is set.
		btn_ok=(Button)mMenuView.findViewById(R.id.btn_ok);
		btn_ok.setVisibility(View.GONE);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 保存选中的城市信息并销毁弹出框
				platePrefix=provinceStr+cityStr;
				// For example, province "X" and city "B" give key "XB"; a key missing from the map
				// stores null in CommonData.
				wzCityInfo = map_wz_info_current.get(platePrefix);
				CommonData.getInstance().setWzCityInfo(wzCityInfo);
				dismiss();
			}
		});

		// 设置WZPopupWindow的View
		this.setContentView(mMenuView);
		// 设置WZPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置WZPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置WZPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置WZPopupWindow弹出窗体动画样式
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置WZPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setTouchable(true);  
		// With a background drawable set, touches outside the window dismiss it; update applies
		// the changed settings.
		this.setOutsideTouchable(true);
		this.update();
	}
	public void inItData(){
		
	}
	/**
	 * Each character of the province's city string becomes one grid item, so "ABC" gives items
	 * "A", "B" and "C"; the key must be in map_cityInfo_new, or cities is null and toCharArray
	 * throws.
	 */
	public void getCityData(String ProvinceShortName){
		String cities = map_cityInfo_new.get(ProvinceShortName);
		char[] chars = cities.toCharArray();
		mCityItems.clear();
		for (int i = 0; i < chars.length; i++) {
			GridAdapterCity.Item object = new GridAdapterCity.Item();
			object.text = String.valueOf(chars[i]);
			mCityItems.add(object);
		}
		mGridAdapterCity.setItems(mCityItems);
	}
	/**
	 * Adds one item per map key in HashMap iteration order, which is unsorted, then notifies the
	 * adapter; it appends without clearing mProvinceItems.
	 */
	public void getProvinceData(HashMap map_cityInfo){
		map_cityInfo_new = map_cityInfo;
		Object[] keys = map_cityInfo_new.keySet().toArray();
		String strs[] = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			strs[i] = keys[i].toString();
			
	    }
		for (int i = 0; i < strs.length; i++) {
			GridAdapterProvince.Item object = new GridAdapterProvince.Item();
			object.text = strs[i];
			mProvinceItems.add(object);
		}
		mGridAdapterProvince.notifyDataSetChanged();
	}
	
}
