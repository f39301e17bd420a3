/*
 * Plain public-field holder of a city code, vehicle identifiers, phone number and captcha; all
 * start null.
 */
package com.solritro.citroen.model;

public class WZInfo {
		
	public String cityCode;
	public String plate;
	public String engineNum;
	public String VIN;
	public String phoneNum;
	public String CAPTCHA;
	
}
