/*
 * Plain holder of one city's weather values as strings, each null until filled in.
 */
package com.solritro.citroen.model;

public class WeatherInfo {
	public String cityName = null;
	public String temperature = null; // 当前温度
	public String temperatureRange = null; // 当前温度范围
	public String weatherCondition = null; // 气象
	public String carWashIndex = null;
	public String weatherStatus = null;
}
