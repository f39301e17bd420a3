/*
 * Holds one day's weather as plain strings: date, day and night picture URLs, condition, wind and
 * temperature. Each field starts null, and each is written and read only through its matching set_
 * and get_ method.
 */
package com.solritro.citroen.widget;

public class Weather_Data {

	private String date = null;
	private String dayPictureUrl = null;
	private String nightPictureUrl = null;
	private String weather = null;
	private String wind = null;
	private String temperature = null;
	
	public void set_temperature(String temperature) {
		this.temperature = temperature;
	}
	public void set_wind(String wind) {
		this.wind = wind;
	}
	public void set_date(String date) {
		this.date = date;
	}
	public void set_dayPictureUrl(String dayPictureUrl) {
		this.dayPictureUrl = dayPictureUrl;
	}
	public void set_nightPictureUrl(String nightPictureUrl) {
		this.nightPictureUrl = nightPictureUrl;
	}
	public void set_weather(String weather) {
		this.weather = weather;
	}
	
	public String get_date() {
		return date;
	}
	public String get_dayPictureUrl() {
		return dayPictureUrl;
	}
	public String get_nightPictureUrl() {
		return nightPictureUrl;
	}
	public String get_weather() {
		return weather;
	}
	public String get_wind() {
		return wind;
	}
	public String get_temperature() {
		return temperature;
	}
	
	/**
	 * Resets every field to null so that one instance can be refilled for another entry.
	 */
	public void clear(){
		date = null;
		dayPictureUrl = null;
		nightPictureUrl = null;
		weather = null;
		wind = null;
		temperature = null;
	}
}
