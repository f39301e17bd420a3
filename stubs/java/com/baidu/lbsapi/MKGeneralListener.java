// Stands in for the Baidu panorama SDK's com.baidu.lbsapi.MKGeneralListener: told by BMapManager.init
// whether the app's key was accepted (0 = accepted).
package com.baidu.lbsapi;

public interface MKGeneralListener {
	void onGetPermissionState(int error);
}
