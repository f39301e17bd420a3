/*
 * Holds four strings, title, zs, tipt and des, each written and read through a matching set_ and
 * get_ method, and clear resets all of them to null so the instance can be reused.
 */
package com.solritro.citroen.widget;

public class Weather_Index {

	private String title = null;
	private String zs = null;
	private String tipt = null;
	private String des = null;
	
	public void set_title(String title) {
		this.title = title;
	}
	public void set_zs(String zs) {
		this.zs = zs;
	}
	public void set_tipt(String tipt) {
		this.tipt = tipt;
	}
	public void set_des(String des) {
		this.des = des;
	}
	
	public String get_title() {
		return title;
	}
	public String get_zs() {
		return zs;
	}
	public String get_tipt() {
		return tipt;
	}
	public String get_des() {
		return des;
	}
	
	public void clear(){
		title = null;
		zs = null;
		tipt = null;
		des = null;
	}
}
