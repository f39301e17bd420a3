// Stands in for the Umeng social share SDK's SHARE_MEDIA (not served): the platforms the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, SMS, EMAIL, WEIXIN, WEIXIN_CIRCLE
}
