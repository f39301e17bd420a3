// Stands in for the old WeChat SDK's IWXAPI (not served; the served WeChat SDK is a later line under
// another package): the API object that registers the app with WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);
}
