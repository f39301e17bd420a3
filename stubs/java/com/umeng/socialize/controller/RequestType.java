// Stands in for the Umeng social share SDK's RequestType (not served).
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
