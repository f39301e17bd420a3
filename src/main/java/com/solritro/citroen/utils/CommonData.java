package com.solritro.citroen.utils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.solritro.citroen.model.PoiShareItem;
import com.solritro.citroen.model.SLatLng;
import com.solritro.citroen.model.SPoiInfo;
import com.solritro.citroen.model.WZCityInfo;
import com.solritro.citroen.model.WeatherInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state shared by the screens while the app runs; nothing here is saved (see UserData).
 */
public class CommonData {

	private static CommonData instance = null;

	/**
	 * Whether the head unit is linked over the Wi-Fi hotspot.
	 */
	private boolean wifiApUseFul = false;
	/**
	 * The destination the head unit sent, "lon,lat", until Home routes to it.
	 */
	private String dest = null;
	private boolean updateFlag = false;
	private String connectedDeviceName = null;

	/**
	 * Starts as an empty location so getCityName works before a fix. setmBDLocation must not be
	 * given null.
	 */
	private BDLocation mBDLocation = new BDLocation();
	private SLatLng localLoc;
	private SLatLng centrePoint;

	private SPoiInfo poiinfo = null;
	private String keyword = null;
	private boolean isNearBy = false;
	private boolean isVoiceSearch = false;
	/**
	 * The results on show, in AMap's form, which the results screen reads.
	 */
	private PoiResult poiPageResult = null;
	/**
	 * The same results when a Baidu search gave them, else null.
	 */
	private com.baidu.mapapi.search.poi.PoiResult searchResultObject = null;
	/**
	 * The AMap results from before the Baidu ones, put back when the Baidu ones are set back to
	 * null.
	 */
	private PoiResult poiPageResultBefore = null;
	private PoiSearch searchObject = null;

	private String xuhao = null;
	private String xuliehao = null;
	private boolean inputFlag = true;

	private WeatherInfo weather_info = null;
	private WZCityInfo wzCityInfo = null;
	private HashMap<String, String> map_WZCityInfo = null;
	private HashMap<String, WZCityInfo> map_WZInfo = null;

	/**
	 * Synchronized so two threads cannot make two instances.
	 */
	public static synchronized CommonData getInstance() {
		if (instance == null) {
			instance = new CommonData();
		}
		return instance;
	}

	/**
	 * The location and the map centre start at the last saved location until a fix comes.
	 */
	private CommonData() {
		// Read once, when the instance is made. localLoc and centrePoint are the same object until
		// one of them is set anew.
		int[] last = UserData.getInstance().getLastLocation().GetSolritro();
		localLoc = new SLatLng(last[0], last[1]);
		centrePoint = localLoc;
	}

	public boolean getWifiApUseFul() {
		return wifiApUseFul;
	}

	public void setWifiApUseFul(boolean wifiApUseFul) {
		this.wifiApUseFul = wifiApUseFul;
	}

	public String getdest() {
		return dest;
	}

	public void setdest(String dest) {
		this.dest = dest;
	}

	/**
	 * Whether the start-up check found a newer version.
	 */
	public boolean getUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(boolean updateFlag) {
		this.updateFlag = updateFlag;
	}

	/**
	 * The name of the Bluetooth head unit linked last; null until one is linked.
	 */
	public String getConnectedDeviceName() {
		return connectedDeviceName;
	}

	public void setConnectedDeviceName(String connectedDeviceName) {
		this.connectedDeviceName = connectedDeviceName;
	}

	/**
	 * Never null; its city is null until a fix.
	 */
	public BDLocation getmBDLocation() {
		return mBDLocation;
	}

	public void setmBDLocation(BDLocation mBDLocation) {
		this.mBDLocation = mBDLocation;
	}

	/**
	 * The city of the last fix, null before one.
	 */
	public String getCityName() {
		return mBDLocation.getCity();
	}

	public SLatLng getLocalLoc() {
		return localLoc;
	}

	public void setLocalLoc(SLatLng localLoc) {
		this.localLoc = localLoc;
	}

	public SLatLng getCentrePoint() {
		return centrePoint;
	}

	public void setCentrePoint(SLatLng centrePoint) {
		this.centrePoint = centrePoint;
	}

	/**
	 * The POI that the detail, map and panorama screens show.
	 */
	public SPoiInfo getPoiinfo() {
		return poiinfo;
	}

	public void setPoiinfo(SPoiInfo poiinfo) {
		this.poiinfo = poiinfo;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public boolean isNearBy() {
		return isNearBy;
	}

	public void setIsNearBy(boolean isNearBy) {
		this.isNearBy = isNearBy;
	}

	public boolean isVoiceSearch() {
		return isVoiceSearch;
	}

	public void setIsVoiceSearch(boolean isVoiceSearch) {
		this.isVoiceSearch = isVoiceSearch;
	}

	public PoiResult getPoiPageResult() {
		return poiPageResult;
	}

	public void setPoiPageResult(PoiResult poiPageResult) {
		this.poiPageResult = poiPageResult;
		// AMap results replace any Baidu ones, so getSearchResultObject is null whenever AMap
		// results are on show.
		searchResultObject = null;
	}

	/**
	 * The Baidu search's results on show, null when the results on show came from AMap.
	 */
	public com.baidu.mapapi.search.poi.PoiResult getSearchResultObject() {
		return searchResultObject;
	}

	/**
	 * Puts a Baidu search's results on show, also in AMap's form for the results screen; null
	 * puts back the AMap results that were on show before.
	 */
	public void setBaiduPoiPageResult(com.baidu.mapapi.search.poi.PoiResult result) {
		// Saved only when switching from AMap to Baidu results. AMap A, then Baidu B1, B2, then
		// null puts A back, not B1.
		if (searchResultObject == null) {
			poiPageResultBefore = poiPageResult;
		}
		searchResultObject = result;
		if (result == null) {
			poiPageResult = poiPageResultBefore;
		} else {
			ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
			// With no POIs, the page is empty but still carries the result's page count.
			if (result.getAllPoi() != null) {
				for (PoiInfo info : result.getAllPoi()) {
					LatLonPoint point = new SLatLng(info.location).GetAMapLatLonPoint();
					PoiItem item = new PoiItem(info.uid, point, info.name, info.address);
					item.setTel(info.phoneNum);
					pois.add(item);
				}
			}
			// The count is the size of this page only.
			poiPageResult = PoiResult.createPagedResult(null, null, null, null, pois.size(),
					result.getTotalPageNum(), pois);
		}
	}

	/**
	 * The Baidu POI search of the category screen, made on the first call.
	 */
	public PoiSearch getSearchObject() {
		if (searchObject == null) {
			// Made on the first call and then shared by every caller.
			searchObject = PoiSearch.newInstance();
		}
		return searchObject;
	}

	/**
	 * The TMC model number.
	 */
	public String getxuhao() {
		return xuhao;
	}

	public void setxuhao(String xuhao) {
		this.xuhao = xuhao;
	}

	/**
	 * The TMC serial number.
	 */
	public String getxuliehao() {
		return xuliehao;
	}

	public void setxuliehao(String xuliehao) {
		this.xuliehao = xuliehao;
	}

	/**
	 * Whether the TMC inputs may be edited.
	 */
	public boolean GetInputFlag() {
		return inputFlag;
	}

	public void SetInputFlag(boolean inputFlag) {
		this.inputFlag = inputFlag;
	}

	public void setWeather_info(WeatherInfo weather_info) {
		this.weather_info = weather_info;
	}

	/**
	 * The city picked for the traffic-violation query.
	 */
	public WZCityInfo getWzCityInfo() {
		return wzCityInfo;
	}

	public void setWzCityInfo(WZCityInfo wzCityInfo) {
		this.wzCityInfo = wzCityInfo;
	}

	public HashMap<String, String> getMap_WZCityInfo() {
		return map_WZCityInfo;
	}

	public void setMap_WZCityInfo(HashMap<String, String> map_WZCityInfo) {
		this.map_WZCityInfo = map_WZCityInfo;
	}

	public HashMap<String, WZCityInfo> getMap_WZInfo() {
		return map_WZInfo;
	}

	public void setMap_WZInfo(HashMap<String, WZCityInfo> map_WZInfo) {
		this.map_WZInfo = map_WZInfo;
	}

	/**
	 * Keeps a shared POI in UserData's shared list, saved at once.
	 */
	public void addPoiShareItem(PoiShareItem item) {
		try {
			// item.toString() must be JSON text; if it is not, nothing is kept or saved.
			UserData.getInstance().getPoiShare().put(new JSONObject(item.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Saves all of UserData, not just the shared list.
		UserData.getInstance().saveToPreference();
	}

	/**
	 * The inverse of UserData.SPoiInfoToObject; null for null.
	 */
	public static SPoiInfo ObjectToSPoiInfo(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		SPoiInfo poi = new SPoiInfo();
		poi.setName(UserData.optString(obj, "name"));
		poi.setAddress(UserData.optString(obj, "address"));
		poi.setTelephone(UserData.optString(obj, "telephone"));
		poi.setId(UserData.optString(obj, "id"));
		poi.setePoiType(obj.optInt("type"));
		// Both lat and lon are needed; otherwise no position is set.
		if (obj.has("lat") && obj.has("lon")) {
			poi.setSlatlng(new SLatLng(obj.optInt("lat"), obj.optInt("lon")));
		}
		return poi;
	}

	/**
	 * The favourites of UserData.getMyFavorite() as POIs, in the order they were added.
	 */
	public static List<SPoiInfo> ObjectListFrom(JSONObject favorites) {
		List<SPoiInfo> list = new ArrayList<SPoiInfo>();
		Iterator<String> keys = favorites.keys();
		while (keys.hasNext()) {
			SPoiInfo poi = ObjectToSPoiInfo(favorites.optJSONObject(keys.next()));
			// Entries that are not objects are skipped.
			if (poi != null) {
				list.add(poi);
			}
		}
		return list;
	}

	/**
	 * The shared POIs of UserData.getPoiShare(), newest first.
	 */
	public static List<PoiShareItem> PoiShareListFrom(JSONArray shared) {
		List<PoiShareItem> list = new ArrayList<PoiShareItem>();
		// Entries that are not objects are skipped.
		for (int i = 0; i < shared.length(); i++) {
			JSONObject obj = shared.optJSONObject(i);
			if (obj != null) {
				list.add(new PoiShareItem(obj.toString()));
			}
		}
		// The order comes from PoiShareItem's comparator, not from the order in the array.
		Collections.sort(list, PoiShareItem.createCompare());
		return list;
	}
}
