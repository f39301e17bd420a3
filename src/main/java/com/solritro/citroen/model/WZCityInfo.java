package com.solritro.citroen.model;

/**
 * Plain holder of strings; no field is set here.
 */
public class WZCityInfo {
	
	public String provinceShortName;	//省份简写
	public String cityCode;			//城市三位代码
	public String platePrefix;		//车牌前缀
	public String frameFlag;		//车架号标识
	public String engineFlag;		//发动机号标识
	public String capital;			//车牌字母大写标识
	
}
