/*
 * Builds everything around one Conversation from the feedback library. ReplyAdapter reads its rows
 * straight from mConversation's reply list, sendReply adds to that list, and sync pushes and pulls
 * replies and refreshes the adapter from its callbacks. Contact info is stored in UserData:
 * showContactInfo reads it, and the dialog from editContactInfo writes it and then redraws the
 * row. onCreate has to create mConversation before it attaches the adapter, since every adapter
 * method reads it.
 */
package com.solritro.citroen.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.citroen.R;
import com.solritro.citroen.model.UserFeedbackInfo;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.UserData;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Feedback conversation with the developer: the replies so far, a box to write a new one, and
 * the user's contact info (QQ, phone, email), kept in UserFeedbackInfo. Every send, and the
 * opening of the screen, syncs the conversation with the feedback server. It always returns
 * RESULT_OK, so the Mine screen reads the feedback flag again.
 */
public class FeedBackActivity extends BaseActivity {

	private ImageButton btn_back;
	private TextView txtTitleView;
	private RelativeLayout btn_fb_contact_information;
	private TextView tv_fb_contact_information;
	private Button fb_send_btn;
	private EditText fb_send_content;
	private ListView fb_reply_list;

	private Conversation mConversation;
	private ReplyAdapter replyAdapter;
	/**
	 * The layout's text of the contact row, shown while no contact info is given.
	 */
	private CharSequence contactHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_feedback);
		// Set before anything else, so the result is RESULT_OK however the screen is closed, by
		// back button or otherwise.
		setResult(RESULT_OK);

		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(btnClickListener);
		txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
		txtTitleView.setText(CommonUtils.getStringByResId(R.string.title_feedback));

		btn_fb_contact_information = (RelativeLayout) findViewById(R.id.btn_fb_contact_information);
		btn_fb_contact_information.setOnClickListener(btnClickListener);
		tv_fb_contact_information = (TextView) findViewById(R.id.tv_fb_contact_information);
		// Taken before showContactInfo overwrites the text, so the hint can come back when every
		// contact field is emptied.
		contactHint = tv_fb_contact_information.getText();
		showContactInfo();

		fb_send_content = (EditText) findViewById(R.id.fb_send_content);
		fb_send_btn = (Button) findViewById(R.id.fb_send_btn);
		fb_send_btn.setOnClickListener(btnClickListener);

		// Must exist before the adapter is set on the list, because getCount and the other adapter
		// methods read mConversation.
		mConversation = new FeedbackAgent(this).getDefaultConversation();
		fb_reply_list = (ListView) findViewById(R.id.fb_reply_list);
		replyAdapter = new ReplyAdapter(this);
		fb_reply_list.setAdapter(replyAdapter);
		// Opening the screen syncs at once, so replies left unsent are sent and the developer's
		// new replies are fetched.
		sync();
	}

	/**
	 * Sends the unsent replies and brings the developer's new ones.
	 */
	private void sync() {
		mConversation.sync(new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replies) {
				// A toast only when at least one reply went out; a sync with nothing to send still
				// refreshes the rows.
				if (replies != null && replies.size() > 0) {
					Toast.makeText(FeedBackActivity.this, R.string.toast_feedback, Toast.LENGTH_SHORT).show();
				}
				replyAdapter.notifyDataSetChanged();
			}

			@Override
			public void onReceiveDevReply(List<Reply> replies) {
				replyAdapter.notifyDataSetChanged();
				// getCount() - 1 is the index of the last row, so the list jumps there after the
				// refresh.
				fb_reply_list.setSelection(replyAdapter.getCount() - 1);
			}
		});
		// Refreshes at once rather than waiting for a callback, so a reply just added by sendReply
		// shows before the server answers.
		replyAdapter.notifyDataSetChanged();
	}

	private void sendReply() {
		// Trimmed, so text of only spaces counts as empty and is refused with a toast.
		String content = fb_send_content.getText().toString().trim();
		if (content.length() == 0) {
			Toast.makeText(this, R.string.toast_feedback_null, Toast.LENGTH_SHORT).show();
			return;
		}
		// Cleared before the reply is added, so a second tap finds the box empty and adds nothing.
		fb_send_content.getEditableText().clear();
		// The reply goes into the conversation's list that ReplyAdapter reads; sync then sends it.
		mConversation.addUserReply(content);
		sync();
		fb_reply_list.setSelection(replyAdapter.getCount() - 1);
	}

	/**
	 * QQ, phone and email that are given, one after another; the layout's hint when none is.
	 */
	private void showContactInfo() {
		UserFeedbackInfo info = UserData.getInstance().getUser_feedback_info();
		StringBuilder contact = new StringBuilder();
		// Fixed order QQ, phone, email; null or blank values are skipped, e.g. qq "" with phone
		// "555" and email "x" gives "555 x".
		String[] values = { info.qq, info.phone, info.email };
		for (String value : values) {
			if (value != null && value.trim().length() > 0) {
				// A space goes only between two given values, never before the first.
				if (contact.length() > 0) {
					contact.append(" ");
				}
				contact.append(value.trim());
			}
		}
		tv_fb_contact_information.setText(contact.length() > 0 ? contact : contactHint);
	}

	/**
	 * The contact info form in a full-screen dialog; saving keeps it in UserFeedbackInfo.
	 */
	private void editContactInfo() {
		// Full-screen light theme without a title bar, so the form covers the screen like a page
		// of its own.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
		dialog.setContentView(R.layout.view_feedback_contact_info);
		dialog.findViewById(R.id.btn_navibar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// This object is edited in place and handed back to UserData only on save; closing with
		// the back button leaves it unchanged.
		final UserFeedbackInfo info = UserData.getInstance().getUser_feedback_info();
		final EditText et_qq = (EditText) dialog.findViewById(R.id.fb_et_write_qq);
		final EditText et_phone = (EditText) dialog.findViewById(R.id.fb_et_write_phone);
		final EditText et_email = (EditText) dialog.findViewById(R.id.fb_et_write_email);
		et_qq.setText(info.qq);
		et_phone.setText(info.phone);
		et_email.setText(info.email);
		Button btn_save = (Button) dialog.findViewById(R.id.btn_save_to_feedback);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed on save, so a field cleared to spaces is stored as an empty string,
				// which showContactInfo skips.
				info.qq = et_qq.getText().toString().trim();
				info.phone = et_phone.getText().toString().trim();
				info.email = et_email.getText().toString().trim();
				// Stored before showContactInfo runs, because that method reads the info again
				// from UserData.
				UserData.getInstance().setUser_feedback_info(info);
				showContactInfo();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_navibar_left:
				finish();
				break;
			case R.id.btn_fb_contact_information:
				editContactInfo();
				break;
			case R.id.fb_send_btn:
				sendReply();
				break;
			}
		}
	};

	/**
	 * One row per reply: the developer's and the user's have their own layouts; a user reply
	 * shows a progress bar while it is sent and a mark when sending failed.
	 */
	class ReplyAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		/**
		 * One formatter per adapter, reused for every row; created_at is used as a millisecond
		 * time and shown to the minute.
		 */
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		public ReplyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mConversation.getReplyList().size();
		}

		@Override
		public Object getItem(int position) {
			return mConversation.getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two row kinds, developer and user, so a recycled row of one layout is never handed
			// to the other kind.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 for developer replies and 1 for everything else; getView chooses the layout
			// by the same test, which keeps recycled rows matching their reply.
			return Reply.TYPE_DEV_REPLY.equals(mConversation.getReplyList().get(position).type) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Reply reply = mConversation.getReplyList().get(position);
			boolean isDevReply = Reply.TYPE_DEV_REPLY.equals(reply.type);
			// Inflates only when nothing is recycled; because of getItemViewType, a recycled row
			// already has the layout this reply needs.
			if (convertView == null) {
				convertView = inflater.inflate(isDevReply ? R.layout.custom_fb_dev_reply : R.layout.custom_fb_user_reply,
						null);
			}
			TextView content = (TextView) convertView.findViewById(R.id.fb_reply_content);
			content.setText(reply.content);
			TextView date = (TextView) convertView.findViewById(R.id.fb_reply_date);
			date.setText(dateFormat.format(new Date(reply.created_at)));
			// Status views are set for user rows only, each set both ways so a recycled row drops
			// the state of the reply it showed before.
			if (!isDevReply) {
				convertView.findViewById(R.id.fb_reply_state_failed).setVisibility(
						Reply.STATUS_NOT_SENT.equals(reply.status) ? View.VISIBLE : View.GONE);
				convertView.findViewById(R.id.fb_reply_progressBar).setVisibility(
						Reply.STATUS_SENDING.equals(reply.status) ? View.VISIBLE : View.GONE);
			}
			return convertView;
		}
	}
}
