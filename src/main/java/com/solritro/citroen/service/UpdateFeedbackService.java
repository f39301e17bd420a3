package com.solritro.citroen.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.solritro.citroen.model.UserFeedbackInfo;
import com.solritro.citroen.utils.UserData;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls the Umeng feedback service once a second while the service runs and flags the user when
 * developer replies arrive. A Timer task posts a message to handlerFeedBack, so InitFeedBack runs
 * on the main thread, where the handler was created. InitFeedBack makes a new FeedbackAgent, syncs
 * the default conversation and, when replies come back, marks UserData's feedback info as new and
 * broadcasts action.updateFeedback.
 */
public class UpdateFeedbackService extends Service {
	public UpdateFeedbackService() {

	}

	public final String TAG = "Feedback";
	private Timer timer;
	private TimerTask task;
	/**
	 * Static and replaced on each tick, so every instance shares the latest agent and
	 * conversation.
	 */
	private static FeedbackAgent mAgent = null;
	private static Conversation mConversation = null;
	private UserFeedbackInfo userFeedbackInfo = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "初始化计时器");
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				Log.e(TAG, "开始计时");
				Message msg = new Message();
				// The handler does not check what; any message triggers a sync.
				msg.what = 1;
				handlerFeedBack.sendMessage(msg);
			}
		};
		// The first run comes after 1 s, then every 1 s until the service is destroyed.
		timer.schedule(task, 1000, 1000);

	}

	@Override
	public void onDestroy() {
		// Stops further posts; a message already queued still runs its sync.
		timer.cancel();
		super.onDestroy();
	}

	Handler handlerFeedBack = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.e(TAG, "检查反馈更新");
			InitFeedBack();
			super.handleMessage(msg);
		}
	};

	private void InitFeedBack() {
		mAgent = new FeedbackAgent(this);
		mConversation = mAgent.getDefaultConversation();
		mConversation.sync(new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replies) {

			}

			@Override
			// 与服务器同步检测是否有新回复，如果有则标记并发送广播
			public void onReceiveDevReply(List<Reply> replydata) {
				// A null list and an empty list both count as no update.
				if ((replydata != null) && (replydata.size() >= 1)) {
					// UserData must return non-null feedback info here, or setting the flag
					// throws.
					userFeedbackInfo = UserData.getInstance().getUser_feedback_info();
					userFeedbackInfo.isHaveNew = true;
					UserData.getInstance().setUser_feedback_info(userFeedbackInfo);
					final Intent intent = new Intent().setAction("action.updateFeedback");
					UpdateFeedbackService.this.sendBroadcast(intent);
					Log.e(TAG, "发送广播");
				} else {
					Log.e(TAG, "没有更新");
				}
			}
		});
	}
}
