/*
 * Checks that b, built from a length-prefixed buffer of JSON followed by animation bytes, gives
 * back the JSON's values. When the buffer is null or lacks those values, b must fall back to the
 * values of com.iflytek.resource.a.
 */
package com.iflytek.ui.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdInfoParserTest {

	private static byte[] buffer(String json, byte[] anim) throws Exception {
		byte[] text = json.getBytes("utf-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = text.length;
		// The JSON length goes first as four little-endian bytes, so 300 bytes of JSON is written
		// as 44, 1, 0, 0.
		out.write(new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) });
		out.write(text);
		out.write(anim);
		return out.toByteArray();
	}

	@Test
	public void parsesVersionLinksTextsAndAnimation() throws Exception {
		b info = new b(buffer("{\"version\":\"2.1\",\"adlinks\":[{\"link\":\"http://ad/1\"}],"
				+ "\"lstexts\":[{\"text\":\"one\"},{\"text\":\"two\"}],\"animation\":{\"link\":\"http://anim\"}}",
				new byte[] { 1, 2, 3 }));
		assertEquals("2.1", info.a());
		assertEquals("http://ad/1", info.d());
		assertArrayEquals(new String[] { "one", "two" }, info.a(0));
		assertTrue(info.c());
	}

	@Test
	public void nullOrBrokenBufferFallsBackToBuiltIns() throws Exception {
		// A null buffer and a JSON holding only an empty adlinks list must both give version 0.0,
		// c() false, and the built-in texts and link.
		for (b info : new b[] { new b((byte[]) null), new b(buffer("{\"adlinks\":[]}", new byte[0])) }) {
			assertEquals("0.0", info.a());
			assertFalse(info.c());
			assertArrayEquals(com.iflytek.resource.a.d(0), info.a(0));
			assertEquals(com.iflytek.resource.a.c(0), info.d());
		}
	}
}
