// Stands in for the Baidu location SDK's com.baidu.location.LocationClientOption (with LocationMode):
// what LocationClient is asked for. The options that only tune the real SDK's service (notify,
// kill-process, simulated GPS, description, POI list) have no effect here.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/** GPS and network both. */
		Hight_Accuracy
	}

	String coorType = "gcj02";
	int scanSpan = 0;
	boolean isNeedAddress = false;
	boolean openGps = false;

	/** Hight_Accuracy, the one mode there is here. */
	public void setLocationMode(LocationMode mode) {
	}

	/** "bd09ll" (Baidu coordinates) or "gcj02" (the default). */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between answers; below 1000 a single answer is given. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** The city comes with each answer only when asked for. */
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	/** Without it only the network provider is used. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocationNotify(boolean locationNotify) {
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
	}

	public void setEnableSimulateGps(boolean enableSimulateGps) {
	}

	public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
	}

	public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
	}
}
