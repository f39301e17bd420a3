/*
 * Requests the weather for a city name from a remote server and turns the reply into a
 * WeatherInfo, which is passed to onGetWeatherSuccess, a hook that does nothing in this class.
 * Status 200 fills the city, temperature, range, condition and car-wash fields. Statuses 400 and
 * 404 still reach the hook with only weatherStatus set, and any other status calls nothing.
 * Transport errors and exceptions raised during parsing or in the hook go to the caller's handler
 * as failures.
 */
package com.solritro.citroen.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solritro.citroen.model.WeatherInfo;
import org.json.JSONObject;
import com.solritro.citroen.utils.ServerSetting;
import com.solritro.citroen.widget.Weather_Data;

import java.util.ArrayList;

public class WeatherAPI {

	// 获取天气资讯
	public static final String URL_WEATHER = ServerSetting.url("http://203.0.113.10/autoappsrv/public/index.php/app_getWeather");

	private static WeatherAPI mWeatherAPI;
	/**
	 * Replaced with a new object on each successful response, so it always holds the latest parsed
	 * reply.
	 */
	private WeatherInfo weatherInfo;

	private ArrayList<Weather_Data> weather_data = new ArrayList<Weather_Data>();

	public static WeatherAPI getInstance() {
		if (mWeatherAPI == null)
			mWeatherAPI = new WeatherAPI();
		return mWeatherAPI;
	}

	// 获取天气信息
	public void getWeatherInfo(String cityName, final AsyncHttpResponseHandler responseHandler) {

		final RequestParams params = new RequestParams();

		params.put("cityName", cityName);

		HttpClientUtils.getInstance().getAsyncHttpClient()
				.get(URL_WEATHER, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject obj = new JSONObject(content);
							String status = obj.optString("status");

							weatherInfo = new WeatherInfo();

							weatherInfo.weatherStatus = status;

							// 成功
							if (status.equals("200")) {
								// optJSONObject returns null when result is missing or is not an
								// object; the optString calls below then throw
								// NullPointerException, which the catch reports as a failure.
								JSONObject objResult = obj.optJSONObject("result");

								weatherInfo.cityName = objResult.optString("cityName");
								weatherInfo.temperature = objResult.optString("temperature");
								weatherInfo.temperatureRange = objResult.optString("temperatureRange");
								weatherInfo.weatherCondition = objResult.optString("weatherCondition");
								weatherInfo.carWashIndex = objResult.optString("carWashIndex");
								
								onGetWeatherSuccess(weatherInfo);
							}

							// These are separate if blocks rather than else-if, but status can
							// match only one value, so the hook runs at most once per reply.
							if (status.equals("400")) {

								onGetWeatherSuccess(weatherInfo);
							}

							if (status.equals("404")) {
								onGetWeatherSuccess(weatherInfo);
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

	/**
	 * 清空数据
	 */
	 private void clear_weather_info(){
		 weather_data.clear();
	 }
	
	/**
	 * Called for 200, 400 and 404 replies alike, so weatherStatus shows whether the other fields
	 * were filled.
	 */
	public void onGetWeatherSuccess(WeatherInfo weatherInfo) {

	}
}
