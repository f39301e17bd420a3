/*
 * Plain public-field holder for a user's profile and login state; every field starts null or
 * false.
 */
package com.solritro.citroen.model;

public class UserInfo {
	public String phoneNumber = null;
	public String nickName = null;
	public String picUrl = null;
	public String msg = null;
	public String CAPTCHA = null;
	public boolean isLogin = false;
	public String status = null; 
}
