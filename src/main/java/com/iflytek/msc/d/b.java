package com.iflytek.msc.d;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.msc.a.e;
import com.iflytek.msc.a.f;
import com.iflytek.msc.a.g;
import com.iflytek.msc.a_2;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.c;
import com.iflytek.speech.d;

import java.util.ArrayList;

/**
 * 传输处理线程，用于在线合成时专用处理线程
 * 原理：协议侧负责合成音频的获取，对数据进行合并后，再回调给用户
 */
public class b extends Thread {
	// 协议流量统计
	public static int b = 0;
	public static int c_3 = 0;
	/**
	 * context
	 */
	protected Context a_3 = null;
	/**
	 * 说话文字
	 */
	private String text = "";
	/**
	 * 合成传入参数
	 */
	private String params = "";
	/**
	 * 是否取消 true 为取消
	 */
	private boolean cancelled = false;
	/**
	 * 合成会话句柄
	 */
	private a session = null;
	/**
	 * 结果返回监听器
	 */
	private c resultListener = null;
	/**
	 * 缓存数据
	 */
	private ArrayList<byte[]> audioChunks = null;

	/**
	 * the last parsed index
	 */
	private int parsedIndex = 0;

	/**
	 * sent pos
	 */
	private int sentIndex = 0;

	/**
	 * the time stamp for last activity
	 */
	private long lastActiveTime = 0;

	/**
	 * error code for notifying
	 */
	private SpeechError error = null;

	/**
	 * 合成超时时间 ms
	 */
	private int timeoutMs = 20000;

	/***
	 * 构造函数，创建合成，传入context
	 * 
	 * @param context
	 */
	public b(final Context context) {
		super();
		this.a_3 = context;
		// create session
		this.session = new a();
		// create audio chunks container
		this.audioChunks = new ArrayList<byte[]>();
	}

	/**
	 * 超时检测
	 * 
	 * @param timer 计时开始
	 * @param timeoutMs 超时时间 ms
	 * @throws SpeechError
	 */
	public static void a(final long timer, final int timeoutMs)
			throws SpeechError {
		// elapsedRealtime is monotonic, so changes to the wall clock cannot trigger or hide a
		// timeout.
		if (SystemClock.elapsedRealtime() - timer > timeoutMs)
			// timeout
			throw new SpeechError(2, 30000);
	}

	/**
	 * 取消合成
	 */
	public synchronized void a() {
		// cancel and release resource
		resultListener = null;
		cancelled = true;
	}

	/**
	 * start transferring
	 */
	public void a(final String text, final String params,
			final c listener) {
		// recording status
		this.text = text;
		this.params = params;
		this.resultListener = listener;
		// 文本判空
		if (null == text || TextUtils.isEmpty(text)) {
			// The listener gets called before the thread starts, so a null listener with empty
			// text would throw here.
			this.resultListener.a(new SpeechError(13, 30000));
			return;
		}
		// 启动线程，进行合成
		start();
	}

	@Override
	public void run() {
		try {
			if (!a_2.a(params)) {
				e.a(a_3);
			}
			a.a(a_3, d.a());
			// 设置用户参数
			timeoutMs = f.a(params, "timeout=", timeoutMs);
			lastActiveTime = SystemClock.elapsedRealtime();
			// wait for network connecting
			while (false == cancelled
					&& false == session.a(a_3, params, "gb2312")) {
				sleep(50L);
				a(lastActiveTime, timeoutMs);
			}
			// not cancelled, send request
			if (false == cancelled) {
				session.a(text.getBytes("gb2312"));
			}
			// receive audio
			while (false == cancelled && false == session.e()) {
				byte[] data = session.c();
				// a() may clear the listener from another thread: it is read once
				final c listener = resultListener;
				if (data != null && listener != null) {
					// parse text index
					int pos = (session.d() / 2) - 1;
					// Audio position counts two bytes per text character, so halving it and
					// subtracting one gives the character index just reached; for example, a
					// position of 20 means index 9.
					if (parsedIndex != 0 && pos != parsedIndex && audioChunks.size() > 0) {
						// This is the share of the text covered so far; for example, index 5 in a
						// 20-character text gives 25.
						int percent = parsedIndex * 100 / text.length();
						// record speech pos
						listener.a(audioChunks, percent, sentIndex, parsedIndex);
						// recreate audio chunks container
						audioChunks = new ArrayList<byte[]>();
						// update sent pos
						sentIndex = parsedIndex;
					}
					// The timeout is counted from the last received chunk, so a steady stream
					// never times out, however long the whole session runs.
					lastActiveTime = SystemClock.elapsedRealtime();
					parsedIndex = pos;
					audioChunks.add(data);
					com.iflytek.msc.a.c.b();
				}
				// check timeout
				a(lastActiveTime, timeoutMs);
				// sleep a while to make reading happens
				sleep(30L);
			}
			// callback if not cancelled
			final c listener = resultListener;
			if (false == cancelled && listener != null) {
				// 剩余数据一次发送到客户端
				listener.a(audioChunks, 100, sentIndex, text.length());
			}
		} catch (SpeechError e) {
			error = e;
		} catch (final Exception e) {
			g.a("Exception = "
					+ e.toString());
			error = new SpeechError(e);
		} finally {
			// 进行上下行流量的获取
			b = session.b("upflow\0");
			c_3 = session.b("downflow\0");
			// A listener cleared by a() marks the session as a user abort, even when an error was
			// also recorded.
			final c listener = resultListener;
			if (null == listener) {
				// record dismiss
				session.a("user abort");
			} else if (null != error) {
				session.a("error" + error.getErrorCode());
			} else {
				session.a("success");
			}
			// notify user and record error as well
			if (null != listener)
				listener.a(error);
		}
	}
}
