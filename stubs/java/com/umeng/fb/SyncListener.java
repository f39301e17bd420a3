// Stands in for the Umeng feedback SDK's SyncListener (not served): hears, on the main thread,
// the user replies a sync sent and the developer replies it brought that were not there before.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

	void onReceiveDevReply(List<Reply> replies);

	void onSendUserReply(List<Reply> replies);
}
