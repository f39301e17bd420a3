// Stands in for the Umeng feedback SDK's FeedbackAgent (not served): gives this phone's one
// conversation, kept on the replacement server (stubserver.AppServer, /umeng/feedback).
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public Conversation getDefaultConversation() {
		return Conversation.load(context);
	}
}
