// Stands in for the Umeng feedback SDK's Conversation (not served): this phone's feedback
// conversation. Its replies are kept in SharedPreferences; sync() sends the user's unsent
// replies to the replacement server (the setting "navi.server", path /umeng/feedback, see
// stubserver.AppServer) and brings the developer's replies, then tells the listener on the main
// thread. With the setting unset nothing is sent and nothing arrives.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conversation {

	private static final String PREFS = "umeng_feedback";
	private static final String KEY_ID = "conversation_id";
	private static final String KEY_REPLIES = "replies";
	private static final Object LOCK = new Object();

	private final Context context;
	private final String id;
	private final List<Reply> replies = new ArrayList<Reply>();

	private Conversation(Context context, String id) {
		this.context = context;
		this.id = id;
	}

	/** This phone's conversation, as last saved. */
	public static Conversation load(Context context) {
		synchronized (LOCK) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String id = prefs.getString(KEY_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString(KEY_ID, id).commit();
			}
			Conversation c = new Conversation(context, id);
			try {
				JSONArray saved = new JSONArray(prefs.getString(KEY_REPLIES, "[]"));
				for (int i = 0; i < saved.length(); i++) {
					Reply r = fromJson(saved.getJSONObject(i));
					// a send that never finished is tried again
					if (Reply.STATUS_SENDING.equals(r.status))
						r.status = Reply.STATUS_NOT_SENT;
					c.replies.add(r);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return c;
		}
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void addUserReply(String content) {
		replies.add(new Reply(content, UUID.randomUUID().toString(), Reply.TYPE_USER_REPLY,
				System.currentTimeMillis(), Reply.STATUS_NOT_SENT));
		save();
	}

	public void sync(final SyncListener listener) {
		final List<Reply> toSend = new ArrayList<Reply>();
		for (Reply r : replies) {
			if (Reply.TYPE_USER_REPLY.equals(r.type) && Reply.STATUS_NOT_SENT.equals(r.status)) {
				r.status = Reply.STATUS_SENDING;
				toSend.add(r);
			}
		}
		final String server = System.getProperty("navi.server");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<Reply, Long> sent = new LinkedHashMap<Reply, Long>();
				JSONArray fetched = null;
				if (server != null && server.length() > 0) {
					String base = "http://" + server + "/umeng/feedback";
					try {
						for (Reply r : toSend) {
							JSONObject answer = new JSONObject(request(base, "id=" + enc(id) + "&reply_id="
									+ enc(r.reply_id) + "&content=" + enc(r.content)));
							sent.put(r, answer.getJSONObject("reply").getLong("created_at"));
						}
						fetched = new JSONObject(request(base + "?id=" + enc(id), null)).getJSONArray("replies");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				final JSONArray all = fetched;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						for (Reply r : toSend) {
							if (sent.containsKey(r)) {
								r.status = Reply.STATUS_SENT;
								r.created_at = sent.get(r);
							} else {
								r.status = Reply.STATUS_NOT_SENT;
							}
						}
						List<Reply> newDev = new ArrayList<Reply>();
						if (all != null) {
							for (int i = 0; i < all.length(); i++) {
								try {
									Reply r = fromJson(all.getJSONObject(i));
									if (Reply.TYPE_DEV_REPLY.equals(r.type) && !has(r.reply_id)) {
										r.status = Reply.STATUS_SENT;
										replies.add(r);
										newDev.add(r);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						save();
						if (listener != null) {
							listener.onSendUserReply(new ArrayList<Reply>(sent.keySet()));
							listener.onReceiveDevReply(newDev);
						}
					}
				});
			}
		}).start();
	}

	private boolean has(String replyId) {
		for (Reply r : replies) {
			if (r.reply_id.equals(replyId))
				return true;
		}
		return false;
	}

	/** Saves this conversation's replies, keeping those that another instance saved meanwhile. */
	private void save() {
		synchronized (LOCK) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			Map<String, JSONObject> merged = new LinkedHashMap<String, JSONObject>();
			try {
				JSONArray saved = new JSONArray(prefs.getString(KEY_REPLIES, "[]"));
				for (int i = 0; i < saved.length(); i++)
					merged.put(saved.getJSONObject(i).getString("reply_id"), saved.getJSONObject(i));
				for (Reply r : replies) {
					JSONObject o = new JSONObject();
					o.put("reply_id", r.reply_id);
					o.put("content", r.content);
					o.put("type", r.type);
					o.put("created_at", r.created_at);
					o.put("status", r.status);
					merged.put(r.reply_id, o);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray out = new JSONArray();
			for (JSONObject o : merged.values())
				out.put(o);
			prefs.edit().putString(KEY_REPLIES, out.toString()).commit();
		}
	}

	private static Reply fromJson(JSONObject o) throws JSONException {
		return new Reply(o.getString("content"), o.getString("reply_id"), o.getString("type"),
				o.getLong("created_at"), o.optString("status", Reply.STATUS_SENT));
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** GET, or POST of the form body when there is one; the answer's text. */
	private static String request(String url, String form) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(5000);
		con.setReadTimeout(5000);
		try {
			if (form != null) {
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = con.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			if (con.getResponseCode() != 200)
				throw new Exception("HTTP " + con.getResponseCode());
			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				body.write(buf, 0, n);
			in.close();
			return new String(body.toByteArray(), "UTF-8");
		} finally {
			con.disconnect();
		}
	}
}
