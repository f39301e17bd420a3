// Stands in for the Umeng update SDK's UpdateResponse (not served): the latest version that the
// replacement server (stubserver.AppServer, /umeng/update) announced.
package com.umeng.update;

public class UpdateResponse {

	public boolean hasUpdate;
	public int versionCode;
	public String version;
	public String updateLog;
}
