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
	private String d_2 = "";
	/**
	 * 合成传入参数
	 */
	private String e_2 = "";
	/**
	 * 是否取消 true 为取消
	 */
	private boolean f_3 = false;
	/**
	 * 合成会话句柄
	 */
	private a g_2 = null;
	/**
	 * 结果返回监听器
	 */
	private c h = null;
	/**
	 * 缓存数据
	 */
	private ArrayList<byte[]> i = null;

	/**
	 * the last parsed index
	 */
	private int j = 0;

	/**
	 * sent pos
	 */
	private int k = 0;

	/**
	 * the time stamp for last activity
	 */
	private long l = 0;

	/**
	 * error code for notifying
	 */
	private SpeechError m = null;

	/**
	 * 合成超时时间 ms
	 */
	private int n = 20000;

	/***
	 * 构造函数，创建合成，传入context
	 * 
	 * @param context
	 */
	public b(final Context context) {
		super();
		this.a_3 = context;
		// create session
		this.g_2 = new a();
		// create audio chunks container
		this.i = new ArrayList<byte[]>();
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
		h = null;
		f_3 = true;
	}

	/**
	 * start transferring
	 */
	public void a(final String text, final String params,
			final c listener) {
		// recording status
		this.d_2 = text;
		this.e_2 = params;
		this.h = listener;
		// 文本判空
		if (null == text || TextUtils.isEmpty(text)) {
			// The listener gets called before the thread starts, so a null listener with empty
			// text would throw here.
			this.h.a(new SpeechError(13, 30000));
			return;
		}
		// 启动线程，进行合成
		start();
	}

	@Override
	public void run() {
		try {
			if (!a_2.a(e_2)) {
				e.a(a_3);
			}
			a.a(a_3, d.a());
			// 设置用户参数
			n = f.a(e_2, "timeout=", n);
			l = SystemClock.elapsedRealtime();
			// wait for network connecting
			while (false == f_3
					&& false == g_2.a(a_3, e_2, "gb2312")) {
				sleep(50L);
				a(l, n);
			}
			// not cancelled, send request
			if (false == f_3) {
				g_2.a(d_2.getBytes("gb2312"));
			}
			// receive audio
			while (false == f_3 && false == g_2.e()) {
				byte[] data = g_2.c();
				// a() may clear the listener from another thread: it is read once
				final c listener = h;
				if (data != null && listener != null) {
					// parse text index
					int pos = (g_2.d() / 2) - 1;
					// Audio position counts two bytes per text character, so halving it and
					// subtracting one gives the character index just reached; for example, a
					// position of 20 means index 9.
					if (j != 0 && pos != j && i.size() > 0) {
						// This is the share of the text covered so far; for example, j of 5 in a
						// 20-character text gives 25.
						int percent = j * 100 / d_2.length();
						// record speech pos
						listener.a(i, percent, k, j);
						// recreate audio chunks container
						i = new ArrayList<byte[]>();
						// update sent pos
						k = j;
					}
					// The timeout is counted from the last received chunk, so a steady stream
					// never times out, however long the whole session runs.
					l = SystemClock.elapsedRealtime();
					j = pos;
					i.add(data);
					com.iflytek.msc.a.c.b();
				}
				// check timeout
				a(l, n);
				// sleep a while to make reading happens
				sleep(30L);
			}
			// callback if not cancelled
			final c listener = h;
			if (false == f_3 && listener != null) {
				// 剩余数据一次发送到客户端
				listener.a(i, 100, k, d_2.length());
			}
		} catch (SpeechError e) {
			m = e;
		} catch (final Exception e) {
			g.a("Exception = "
					+ e.toString());
			m = new SpeechError(e);
		} finally {
			// 进行上下行流量的获取
			b = g_2.b("upflow\0");
			c_3 = g_2.b("downflow\0");
			// A listener cleared by a() marks the session as a user abort, even when an error was
			// also recorded.
			final c listener = h;
			if (null == listener) {
				// record dismiss
				g_2.a("user abort");
			} else if (null != m) {
				g_2.a("error" + m.getErrorCode());
			} else {
				g_2.a("success");
			}
			// notify user and record error as well
			if (null != listener)
				listener.a(m);
		}
	}
}
