// Stands in for the Umeng update SDK's UmengUpdateListener (not served): hears the result of an
// update check, with a status of UpdateStatus.
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
