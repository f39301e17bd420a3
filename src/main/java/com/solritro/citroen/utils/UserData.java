package com.solritro.citroen.utils;

import android.content.SharedPreferences;

import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.CarTypeInfo;
import com.solritro.citroen.model.SLatLng;
import com.solritro.citroen.model.SPoiInfo;
import com.solritro.citroen.model.SearchHistoryItem;
import com.solritro.citroen.model.UserFeedbackInfo;
import com.solritro.citroen.model.UserInfo;
import com.solritro.citroen.model.WZInfo;
import com.solritro.citroen.widget.MySearch;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved state of the app, one instance kept in NaviAsstApp.mPref under the keys of Flag.
 * It is read once when first asked for; saveToPreference() writes it back. Favourites, shared
 * POIs, the feedback flag and the last location are written as soon as they change, since their
 * callers do not save afterwards.
 */
public class UserData {

	/**
	 * The last row of getGsonHistory(): picking it clears the history.
	 */
	private static final String CLEAR_HISTORY = "清空历史搜索记录";

	/**
	 * Every keyword that addToHistory adds gets this icon, whatever icon it had before.
	 */
	private static final String HISTORY_ICON = "icon_history";

	private static final int MAX_RECENT_SEARCH = 5;

	private static final int MAX_FAVORITE = 99;

	/**
	 * Made on the first getInstance() call and kept for the life of the process.
	 */
	private static UserData instance = null;

	private CarTypeInfo car_type_info;
	private UserInfo user_info;
	private UserFeedbackInfo user_feedback_info;
	private WZInfo wzInfo;
	private String tmcInfo;
	private boolean autoConnect;
	private SLatLng lastLocation;
	/**
	 * Favourites by key: latitude E6, longitude E6, address and name run together, the key that
	 * PoiDetailActivity builds to remove one.
	 */
	private JSONObject myFavorite;
	/**
	 * PoiShareItem objects in the order they were shared.
	 */
	private JSONArray poiShare;
	/**
	 * Newest first, without the clear-all row.
	 */
	private ArrayList<SearchHistoryItem> history;
	/**
	 * Newest first, at most MAX_RECENT_SEARCH.
	 */
	private ArrayList<String> recentSearch;
	/**
	 * The search whose results are on show; not saved.
	 */
	private MySearch mySearchObject;

	public static synchronized UserData getInstance() {
		if (instance == null) {
			instance = new UserData();
		}
		return instance;
	}

	/**
	 * Reads NaviAsstApp.mPref at once, so getInstance() must not be called before that is set.
	 */
	private UserData() {
		SharedPreferences pref = NaviAsstApp.mPref;

		car_type_info = new CarTypeInfo();
		// A missing or unparsable value keeps the new object's defaults. Only the fields read here
		// are restored.
		JSONObject obj = readObject(pref, Flag.CAR_TYPE_INFO);
		if (obj != null) {
			car_type_info.isTMC = obj.optBoolean("isTMC");
			car_type_info.isMapping = obj.optBoolean("isMapping");
			car_type_info.connectWay = obj.optInt("connectWay");
			car_type_info.carType = optString(obj, "carType");
		}

		user_info = new UserInfo();
		obj = readObject(pref, Flag.USER_INFO);
		if (obj != null) {
			user_info.phoneNumber = optString(obj, "phoneNumber");
			user_info.nickName = optString(obj, "nickName");
			user_info.picUrl = optString(obj, "picUrl");
			user_info.msg = optString(obj, "msg");
			user_info.CAPTCHA = optString(obj, "CAPTCHA");
			user_info.isLogin = obj.optBoolean("isLogin");
			user_info.status = optString(obj, "status");
		}

		user_feedback_info = new UserFeedbackInfo();
		obj = readObject(pref, Flag.USER_FEEDBACK_INFO);
		if (obj != null) {
			user_feedback_info.qq = optString(obj, "qq");
			user_feedback_info.phone = optString(obj, "phone");
			user_feedback_info.email = optString(obj, "email");
			user_feedback_info.isHaveNew = obj.optBoolean("isHaveNew");
		}

		// Left null when nothing is saved. This matches saveToPreference(), which removes the key
		// when wzInfo is null.
		obj = readObject(pref, Flag.WZ_INFO);
		if (obj != null) {
			wzInfo = new WZInfo();
			wzInfo.cityCode = optString(obj, "cityCode");
			wzInfo.plate = optString(obj, "plate");
			wzInfo.engineNum = optString(obj, "engineNum");
			wzInfo.VIN = optString(obj, "VIN");
			wzInfo.phoneNum = optString(obj, "phoneNum");
			wzInfo.CAPTCHA = optString(obj, "CAPTCHA");
		}

		tmcInfo = pref.getString(Flag.SETTING_TMC_INFO, null);
		// Auto-connect is on for a first run.
		autoConnect = pref.getBoolean(Flag.SETTING_AUTO_CONNECT, true);
		// These are the two ints that saveLastLocation() and saveToPreference() store; both are 0
		// when none is saved.
		lastLocation = new SLatLng(pref.getInt(Flag.SETTING_LAST_LAT, 0), pref.getInt(Flag.SETTING_LAST_LON, 0));

		// A corrupt saved value counts as none, so favourites and shared POIs start empty instead
		// of failing.
		myFavorite = readObject(pref, Flag.SETTING_MY_FAVORITE);
		if (myFavorite == null) {
			myFavorite = new JSONObject();
		}
		poiShare = readArray(pref, Flag.SETTING_SHARE_POI);
		if (poiShare == null) {
			poiShare = new JSONArray();
		}

		history = new ArrayList<SearchHistoryItem>();
		JSONArray arr = readArray(pref, Flag.SETTING_SEARCH_HISTORY);
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				// Entries that are not objects are skipped; missing counts and times read as 0.
				JSONObject item = arr.optJSONObject(i);
				if (item != null) {
					SearchHistoryItem historyItem = new SearchHistoryItem(optString(item, Flag.SEARCH_STR),
							item.optLong("search_times"), optString(item, Flag.SEARCH_ICON_NAME));
					historyItem.setUpdateTime(item.optLong("update_time"));
					history.add(historyItem);
				}
			}
		}

		recentSearch = new ArrayList<String>();
		arr = readArray(pref, Flag.SETING_SEARCH_RECENTLY);
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				recentSearch.add(arr.optString(i));
			}
		}
	}

	/**
	 * Writes the whole saved state.
	 */
	public synchronized void saveToPreference() {
		SharedPreferences.Editor editor = NaviAsstApp.mPref.edit();
		// If a put throws, the rest of this block is skipped, but the keys after the catch are
		// still written and committed.
		try {
			JSONObject obj = new JSONObject();
			obj.put("isTMC", car_type_info.isTMC);
			obj.put("isMapping", car_type_info.isMapping);
			obj.put("connectWay", car_type_info.connectWay);
			obj.put("carType", car_type_info.carType);
			editor.putString(Flag.CAR_TYPE_INFO, obj.toString());

			obj = new JSONObject();
			obj.put("phoneNumber", user_info.phoneNumber);
			obj.put("nickName", user_info.nickName);
			obj.put("picUrl", user_info.picUrl);
			obj.put("msg", user_info.msg);
			obj.put("CAPTCHA", user_info.CAPTCHA);
			obj.put("isLogin", user_info.isLogin);
			obj.put("status", user_info.status);
			editor.putString(Flag.USER_INFO, obj.toString());

			obj = new JSONObject();
			obj.put("qq", user_feedback_info.qq);
			obj.put("phone", user_feedback_info.phone);
			obj.put("email", user_feedback_info.email);
			// isHaveNew is a Boolean here, and null is saved as false.
			obj.put("isHaveNew", user_feedback_info.isHaveNew != null && user_feedback_info.isHaveNew);
			editor.putString(Flag.USER_FEEDBACK_INFO, obj.toString());

			if (wzInfo != null) {
				obj = new JSONObject();
				obj.put("cityCode", wzInfo.cityCode);
				obj.put("plate", wzInfo.plate);
				obj.put("engineNum", wzInfo.engineNum);
				obj.put("VIN", wzInfo.VIN);
				obj.put("phoneNum", wzInfo.phoneNum);
				obj.put("CAPTCHA", wzInfo.CAPTCHA);
				editor.putString(Flag.WZ_INFO, obj.toString());
			} else {
				// Removed so that a cleared car is not read back on the next start.
				editor.remove(Flag.WZ_INFO);
			}

			JSONArray arr = new JSONArray();
			for (SearchHistoryItem item : history) {
				obj = new JSONObject();
				obj.put(Flag.SEARCH_STR, item.getKeyword());
				obj.put(Flag.SEARCH_ICON_NAME, item.getImagename());
				obj.put("search_times", item.getSearchTimes());
				obj.put("update_time", item.getUpdateTime());
				arr.put(obj);
			}
			editor.putString(Flag.SETTING_SEARCH_HISTORY, arr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Outside the try, since building a JSONArray from a list throws no JSONException.
		editor.putString(Flag.SETING_SEARCH_RECENTLY, new JSONArray(recentSearch).toString());
		editor.putString(Flag.SETTING_TMC_INFO, tmcInfo);
		editor.putInt(Flag.SETTING_LAST_LAT, lastLocation.GetSolritro()[0]);
		editor.putInt(Flag.SETTING_LAST_LON, lastLocation.GetSolritro()[1]);
		editor.putString(Flag.SETTING_MY_FAVORITE, myFavorite.toString());
		editor.putString(Flag.SETTING_SHARE_POI, poiShare.toString());
		// commit() writes before it returns, so the caller waits on the disk.
		editor.commit();
	}

	/**
	 * Never null; connectWay is 0 until a car type is chosen.
	 */
	public CarTypeInfo getCar_type_info() {
		return car_type_info;
	}

	/**
	 * This setter, like setWzInfo and setTmcInfo, leaves the change in memory until
	 * saveToPreference().
	 */
	public void setCar_type_info(CarTypeInfo car_type_info) {
		this.car_type_info = car_type_info;
	}

	/**
	 * Never null; isLogin is false until a login.
	 */
	public UserInfo getUser_info() {
		return user_info;
	}

	public void setUser_info(UserInfo user_info) {
		this.user_info = user_info;
	}

	/**
	 * Logged out: an empty user in place of the old one.
	 */
	public void clearUserInfo() {
		// Saved at once, so the logout holds after a restart.
		user_info = new UserInfo();
		saveToPreference();
	}

	/**
	 * Never null.
	 */
	public UserFeedbackInfo getUser_feedback_info() {
		return user_feedback_info;
	}

	public void setUser_feedback_info(UserFeedbackInfo user_feedback_info) {
		this.user_feedback_info = user_feedback_info;
		saveToPreference();
	}

	/**
	 * The car of the traffic-violation query; null until one is added.
	 */
	public WZInfo getWzInfo() {
		return wzInfo;
	}

	public void setWzInfo(WZInfo wzInfo) {
		this.wzInfo = wzInfo;
	}

	/**
	 * The TMC model and serial number as "model;serial"; null until given.
	 */
	public String getTmcInfo() {
		return tmcInfo;
	}

	public void setTmcInfo(String tmcInfo) {
		this.tmcInfo = tmcInfo;
	}

	/**
	 * Whether the last Bluetooth head unit is reconnected at start; on unless saved otherwise.
	 */
	public boolean isAutoConnect() {
		return autoConnect;
	}

	/**
	 * Never null; (0, 0) until a first fix.
	 */
	public SLatLng getLastLocation() {
		return lastLocation;
	}

	public void saveLastLocation(SLatLng location) {
		lastLocation = location;
		// apply() writes in the background; the field above is already updated for readers in this
		// process.
		NaviAsstApp.mPref.edit().putInt(Flag.SETTING_LAST_LAT, location.GetSolritro()[0])
				.putInt(Flag.SETTING_LAST_LON, location.GetSolritro()[1]).apply();
	}

	public MySearch getMySearchObject() {
		return mySearchObject;
	}

	public void setMySearchObject(MySearch mySearchObject) {
		this.mySearchObject = mySearchObject;
	}

	/**
	 * The favourites, each SPoiInfoToObject's form under its key; read them with
	 * CommonData.ObjectListFrom.
	 */
	public JSONObject getMyFavorite() {
		return myFavorite;
	}

	/**
	 * False when the POI is already a favourite or the list is full (MAX_FAVORITE).
	 */
	public boolean addToMyFavrite(SPoiInfo poi) {
		String key = favoriteKey(poi);
		// Refused for an existing key or at 99 entries. Nothing is written then.
		if (myFavorite.has(key) || myFavorite.length() >= MAX_FAVORITE) {
			return false;
		}
		try {
			myFavorite.put(key, SPoiInfoToObject(poi));
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		saveToPreference();
		return true;
	}

	/**
	 * The key a favourite is kept under: latitude E6, longitude E6, address and name run together.
	 */
	public static String favoriteKey(SPoiInfo poi) {
		// The POI must have a position. Example: the ints 31230416 and 121473701, address "A" and
		// name "B" give "31230416121473701AB". A null address or name adds the text "null".
		return String.valueOf(poi.getSlatlng().GetSolritro()[0]) + String.valueOf(poi.getSlatlng().GetSolritro()[1])
				+ poi.getAddress() + poi.getName();
	}

	public void removeOneFavorite(String key) {
		// remove() answers the old value, so an unknown key writes nothing.
		if (myFavorite.remove(key) != null) {
			saveToPreference();
		}
	}

	/**
	 * The shared POIs (PoiShareItem JSON); read them with CommonData.PoiShareListFrom.
	 */
	public JSONArray getPoiShare() {
		return poiShare;
	}

	/**
	 * The history newest first, with the clear-all row last when there is any; a copy, so the
	 * caller may change it.
	 */
	public ArrayList<SearchHistoryItem> getGsonHistory() {
		// A shallow copy: the list belongs to the caller, but the items are shared with this
		// object.
		ArrayList<SearchHistoryItem> list = new ArrayList<SearchHistoryItem>(history);
		if (list.size() > 0) {
			// An empty history gets no clear-all row.
			list.add(new SearchHistoryItem(CLEAR_HISTORY, 0, ""));
		}
		return list;
	}

	/**
	 * Puts the keyword first; a keyword searched before moves up and counts one more search.
	 */
	public void addToHistory(String keyword) {
		// Blank keywords are ignored. Nothing is saved here; that waits for saveToPreference().
		if (keyword == null || keyword.trim().length() == 0) {
			return;
		}
		long times = 1;
		for (int i = 0; i < history.size(); i++) {
			// Exact match only. Example: a keyword with 3 searches moves to the top with 4
			// searches and the history icon.
			if (history.get(i).getKeyword().equals(keyword)) {
				times = history.get(i).getSearchTimes() + 1;
				history.remove(i);
				break;
			}
		}
		history.add(0, new SearchHistoryItem(keyword, times, HISTORY_ICON));
	}

	public void removeHistory(String keyword) {
		for (int i = 0; i < history.size(); i++) {
			if (history.get(i).getKeyword().equals(keyword)) {
				history.remove(i);
				break;
			}
		}
	}

	public void remoeAllHistory() {
		history.clear();
	}

	/**
	 * The recent searches, newest first, at most MAX_RECENT_SEARCH.
	 */
	public ArrayList<String> getRecentSearch() {
		// A copy, so callers cannot break the size limit.
		return new ArrayList<String>(recentSearch);
	}

	public void addRecentSearch(String keyword) {
		if (keyword == null || keyword.trim().length() == 0) {
			return;
		}
		// Drops an earlier copy so each keyword appears once. Example: [a,b,c,d,e] plus c gives
		// [c,a,b,d,e]; adding f then gives [f,c,a,b,d].
		recentSearch.remove(keyword);
		recentSearch.add(0, keyword);
		while (recentSearch.size() > MAX_RECENT_SEARCH) {
			recentSearch.remove(recentSearch.size() - 1);
		}
	}

	/**
	 * The inverse of CommonData.ObjectToSPoiInfo: the position as E6 integers, null fields left
	 * out.
	 */
	public JSONObject SPoiInfoToObject(SPoiInfo poi) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", poi.getName());
			obj.put("address", poi.getAddress());
			obj.put("telephone", poi.getTelephone());
			obj.put("id", poi.getId());
			obj.put("type", poi.getePoiType());
			// Without a position, no lat or lon is written.
			if (poi.getSlatlng() != null) {
				obj.put("lat", poi.getSlatlng().GetSolritro()[0]);
				obj.put("lon", poi.getSlatlng().GetSolritro()[1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * null for a missing or null value, as it was before saving.
	 */
	static String optString(JSONObject obj, String key) {
		// optString alone would return an empty string for a missing key.
		return obj.isNull(key) ? null : obj.optString(key);
	}

	private static JSONObject readObject(SharedPreferences pref, String key) {
		// Unparsable JSON is logged and treated as absent.
		String value = pref.getString(key, null);
		if (value != null) {
			try {
				return new JSONObject(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static JSONArray readArray(SharedPreferences pref, String key) {
		String value = pref.getString(key, null);
		if (value != null) {
			try {
				return new JSONArray(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
