/*
 * Fetches a table of supported cities and queries a car's violation records from a remote server.
 * getWZInfo loads the city table, rebuilds the instance list and maps through parseJson, publishes
 * both maps to CommonData and then calls onGetWZInfoSuccess. getWZResult posts the car details,
 * rebuilds al_WZResult through parseJsonWZReason and calls onGetWZResultSuccess. Only status 200
 * reaches those hooks, which do nothing in this class; any other status, a transport error or an
 * exception goes to the caller's handler as a failure.
 */
package com.solritro.citroen.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solritro.citroen.model.WZCityInfo;
import com.solritro.citroen.model.WZInfo;
import com.solritro.citroen.model.WZResult;
import org.json.JSONObject;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.ServerSetting;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class WZAPI {

	/**获取车辆违章信息地址**/
	public static final String URL_WZResult = ServerSetting.url("http://203.0.113.10/citroenasstServe/public/index.php/getCarWZInfo");
	/**获取城市信息JSON文件地址**/
	public static final String URL_WZ_INFO = ServerSetting.url("http://203.0.113.10/citroenasstServe/public/index.php/getWZCityInfo");
	
	/**城市信息**/
	HashMap<String,String> map_WZCityInfo = new HashMap<>();
	/**
	 * Maps platePrefix to its city entry; a later entry with the same prefix replaces the earlier
	 * one.
	 */
	HashMap<String,WZCityInfo> map_WZInfo = new HashMap<>();
	private ArrayList<WZCityInfo> wzCityInfo =  new ArrayList<>();
	/**
	 * Result of the latest getWZResult; parsing assigns a new list, so a reference kept from an
	 * earlier call keeps the old records.
	 */
	public ArrayList<WZResult> al_WZResult = new ArrayList<>();
	
	public WZInfo wzInfo;
	
	private static WZAPI mWZAPI ;
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static WZAPI getInstance(){
		if(mWZAPI==null)
			mWZAPI = new WZAPI();
		return mWZAPI;
	}
	
	/**
	 * 获取城市信息JSON文件，第一次获取保存在map_WZCityInfo中，以备以后使用
	 **/
	public void getWZInfo(final AsyncHttpResponseHandler responseHandler){
		
		// The city table is requested with no parameters.
		HttpClientUtils.getInstance().getAsyncHttpClient().get(URL_WZ_INFO, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					try {
						final String status = new JSONObject(content).optString("status");

						if(status.equals("200")) {
							
							// Parsing must come before the setters, because it replaces the map
							// objects and CommonData should receive the ones built from this
							// reply.
							parseJson(content);
							
							//将城市信息放入公共类中,方便其他应用使用
							CommonData.getInstance().setMap_WZCityInfo(map_WZCityInfo);
							CommonData.getInstance().setMap_WZInfo(map_WZInfo);

							
							//数据保存成功
							onGetWZInfoSuccess(wzCityInfo, map_WZCityInfo, map_WZInfo);
						} else if (responseHandler != null) {
							//400、404等状态交给调用者的失败回调
							responseHandler.onFailure(new Exception("status " + status), content);
						}
						
					} catch (Exception e) {
						if (responseHandler != null) {
							responseHandler.onFailure(e, content);
						}
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					if (responseHandler != null) {
						responseHandler.onFailure(error, content);
					}
					super.onFailure(error, content);
				}
			});
	}
	

	/**获取车辆的违章信息*/
	public void getWZResult(WZInfo wzInfo,final AsyncHttpResponseHandler responseHandler){
	    
		final RequestParams params = new RequestParams();
		
		// Maps WZInfo fields to the server's names: plate to plateNumber, engineNum to
		// engineNumber and VIN to frameNumber.
		params.put("cityCode", wzInfo.cityCode);
		params.put("plateNumber", wzInfo.plate);
		params.put("engineNumber",wzInfo.engineNum);
		params.put("frameNumber",wzInfo.VIN);
		params.put("phoneNumber", wzInfo.phoneNum);
		
		params.put("captcha", "1234");
		
		HttpClientUtils.getInstance().getAsyncHttpClient().post(URL_WZResult, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {

							final String status = new JSONObject(content).optString("status");
							
							if(status.equals("200")) {
								
								// al_WZResult is rebuilt before the hook receives it; a data entry
								// with a missing key stops parsing there, and the entries before
								// it stay in the list.
								parseJsonWZReason(content);
								onGetWZResultSuccess(al_WZResult);
							} else if (responseHandler != null) {
								//400、404、500、202等状态交给调用者的失败回调
								responseHandler.onFailure(new Exception("status " + status), content);
							}
							
							
						} catch (Exception e) {
							if (responseHandler != null) {
								responseHandler.onFailure(e, content);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (responseHandler != null) {
							responseHandler.onFailure(error, content);
						}
						super.onFailure(error, content);
					}
				});
	}
	
	/**获得城市信息回调函数*/
	public void onGetWZInfoSuccess(ArrayList<WZCityInfo> wzInfos,
			HashMap<String , String> map_cityInfo, HashMap<String, WZCityInfo> map_wz_info) {
	
	}
	
	/**
	 * Builds one WZCityInfo per element of the data array. It groups capitals by province in
	 * map_WZCityInfo and indexes entries by platePrefix in map_WZInfo. A JSONException stops the
	 * loop, and entries added before it remain.
	 */
	@SuppressWarnings("deprecation")
	private void parseJson(String content){
		 //每次获取都重新填充,不累加上次的结果
		 wzCityInfo = new ArrayList<>();
		 map_WZCityInfo = new HashMap<>();
		 map_WZInfo = new HashMap<>();
		 try {
			 JSONObject obj = new JSONObject(content);
			 JSONArray jsonArray_data = obj.getJSONArray("data");
			 for(int i = 0; i < jsonArray_data.length(); i ++){
				 WZCityInfo wif = new WZCityInfo();
				 wif.provinceShortName = jsonArray_data.getJSONObject(i).getString("provinceShortName");
				 wif.capital = jsonArray_data.getJSONObject(i).getString("capital");
				 wif.platePrefix = jsonArray_data.getJSONObject(i).getString("platePrefix");
				 wif.cityCode = jsonArray_data.getJSONObject(i).getString("cityCode");
				 wif.engineFlag = jsonArray_data.getJSONObject(i).getString("engineFlag");
				 wif.frameFlag = jsonArray_data.getJSONObject(i).getString("frameFlag");
				 wzCityInfo.add(wif);
				 // Capitals of one province are joined with no separator: entries with the same
				 // province and capitals "C1" then "C2" leave "C1C2" in the map. Both branches
				 // store the platePrefix entry the same way.
				 if(map_WZCityInfo.containsKey(wif.provinceShortName)){
					 String capitalStr = map_WZCityInfo.get(wif.provinceShortName);
					 capitalStr  += wif.capital;
					 map_WZCityInfo.put(wif.provinceShortName, capitalStr);
					 map_WZInfo.put(wif.platePrefix, wif);
				 }else{
					 map_WZCityInfo.put(wif.provinceShortName, wif.capital);
					 map_WZInfo.put(wif.platePrefix, wif);
				 }
					 
			 }
		 } catch (JSONException e) {
		  e.printStackTrace();
		 }
		 
	 }
	
	/**
	 * Turns each data element into one WZResult read from the wz_-prefixed keys; every value is
	 * kept as a string, including fine and penaltyPoint.
	 */
	@SuppressWarnings("deprecation")
	private void parseJsonWZReason(String content){

		al_WZResult = new ArrayList<>();
		try {
			JSONObject obj = new JSONObject(content);
			JSONArray jsonArray_data = obj.getJSONArray("data");
			for(int i = 0; i < jsonArray_data.length(); i ++){
				WZResult wif = new WZResult();
				wif.address = jsonArray_data.getJSONObject(i).getString("wz_address");
				wif.time = jsonArray_data.getJSONObject(i).getString("wz_time");
				wif.reason = jsonArray_data.getJSONObject(i).getString("wz_reason");
				wif.fine = jsonArray_data.getJSONObject(i).getString("wz_fine");
				wif.penaltyPoint = jsonArray_data.getJSONObject(i).getString("wz_penaltyPoint");
				al_WZResult.add(wif);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	//获取车辆违章信息返回的结果集的回调函数
	public void onGetWZResultSuccess(ArrayList<WZResult> al_WZResult){

	}
	
	
}
