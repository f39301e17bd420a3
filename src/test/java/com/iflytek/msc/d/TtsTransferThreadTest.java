/*
 * Drives b under Robolectric with a recording listener in three runs: one over a short text, one
 * with empty text, and one stopped right after it starts.
 */
package com.iflytek.msc.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.speech.SpeechError;
import com.iflytek.speech.c;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TtsTransferThreadTest {

	/**
	 * On the first a it records each percent and adds up the lengths of the audio chunks. On the
	 * second a it marks the end together with its error. Both are synchronized because the test
	 * reads these fields after join from its own thread.
	 */
	static class Listener implements c {
		final List<Integer> percents = new ArrayList<Integer>();
		int bytes = 0;
		boolean ended = false;
		SpeechError error = null;

		@Override
		public synchronized void a(ArrayList<byte[]> audio, int percent, int beginPos, int endPos) {
			percents.add(percent);
			for (byte[] chunk : audio)
				bytes += chunk.length;
		}

		@Override
		public synchronized void a(SpeechError e) {
			error = e;
			ended = true;
		}
	}

	@Test
	public void textGoesThroughInChunksUpTo100() throws Exception {
		Listener listener = new Listener();
		b thread = new b(RuntimeEnvironment.getApplication());
		String text = "前方五百米右转进入人民路";
		thread.a(text, "timeout=5000", listener);
		// Waits at most 10 s; the asserts below need the run to have ended by then with no error.
		thread.join(10000);
		assertTrue(listener.ended);
		assertNull(listener.error);
		assertTrue(listener.percents.size() > 2);
		for (int i = 1; i < listener.percents.size(); i++)
			assertTrue(listener.percents.get(i) > listener.percents.get(i - 1));
		assertEquals(100, (int) listener.percents.get(listener.percents.size() - 1));
		// Two bytes per character, so the 12 characters of the text must give 24 bytes in total.
		assertEquals(text.length() * 2, listener.bytes);
	}

	@Test
	public void emptyTextReportsError13() {
		Listener listener = new Listener();
		new b(RuntimeEnvironment.getApplication()).a("", "", listener);
		// There is no join here, so the error must already be reported when a returns; otherwise
		// error is still null and getErrorCode throws.
		assertEquals(13, listener.error.getErrorCode());
	}

	@Test
	public void cancelStopsTheSession() throws Exception {
		Listener listener = new Listener();
		b thread = new b(RuntimeEnvironment.getApplication());
		thread.a("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十", "", listener);
		// The no-argument a is called straight after the start. The run must then end without the
		// end callback and without ever reaching 100 percent.
		thread.a();
		thread.join(10000);
		assertTrue(!thread.isAlive());
		assertTrue(!listener.ended);
		assertTrue(!listener.percents.contains(100));
	}
}
