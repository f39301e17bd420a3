package com.solritro.citroen.thirdparty.json;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML 文本转 JSON 对象（搜索接口的 xml 返回值用）
 * <p>Each element becomes a key of its parent object. An element met once holds a single value, an
 * element repeated under the same parent becomes a JSONArray of its values in document order.
 * Attributes are keys of the element's object; an element with neither attributes nor child
 * elements is just its trimmed text, and the text of one that has them goes under "content".
 */
public class XML {

	/**
	 * 解析 xml 字符串，例如 {@code <tipresult><list><tip><name>a</name></tip></list></tipresult>}
	 * 得到 {"tipresult":{"list":{"tip":{"name":"a"}}}}；两个 tip 时 "tip" 为数组。
	 * Values stay strings. Malformed XML throws JSONException.
	 */
	public static JSONObject toJSONObject(String string) throws JSONException {
		JSONObject root = new JSONObject();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(string));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					// readElement reads up to the root's end tag, so this loop only meets
					// top-level start tags.
					root.accumulate(parser.getName(), readElement(parser));
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Parser errors come back as JSONException, so callers handle one type.
			throw new JSONException(e.getMessage());
		} catch (IOException e) {
			throw new JSONException(e.getMessage());
		}
		return root;
	}

	/**
	 * Reads the element whose start tag is the parser's current event, up to its end tag.
	 * accumulate() turns a second value under the same key into an array.
	 */
	private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException, JSONException {
		JSONObject object = new JSONObject();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			object.accumulate(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		StringBuilder text = new StringBuilder();
		int event = parser.next();
		// Nested elements are read by recursion, so the END_TAG met here is this element's own.
		while (event != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				object.accumulate(parser.getName(), readElement(parser));
			} else if (event == XmlPullParser.TEXT) {
				// Text around child elements is joined: "<a>x<b/>y</a>" gives content "xy" and b
				// "".
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				// a cut-off document: its end tag never comes
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
			event = parser.next();
		}
		String content = text.toString().trim();
		// An element with no attributes or children, even "<a/>", becomes a string ("" for that
		// one).
		if (object.length() == 0) {
			return content;
		}
		if (content.length() > 0) {
			// "<a id=\"1\">x</a>" gives {"id":"1","content":"x"}.
			object.accumulate("content", content);
		}
		return object;
	}
}
