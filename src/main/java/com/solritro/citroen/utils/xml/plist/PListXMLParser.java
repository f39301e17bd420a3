package com.solritro.citroen.utils.xml.plist;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads Apple plist XML with the platform's pull parser and hands each element's start, text and
 * end to the handler, which builds the result.
 */
public class PListXMLParser {
	private PListXMLHandler handler;

	public void setHandler(PListXMLHandler handler) {
		this.handler = handler;
	}

	/**
	 * Malformed XML, or an integer element that is not a number, throws IllegalStateException,
	 * the failure that the callers catch.
	 */
	public void parse(String xml) throws IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			// setHandler() must come first.
			handler.startDocument();
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					handler.startElement(parser.getName());
				} else if (event == XmlPullParser.TEXT) {
					handler.characters(parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					handler.endElement(parser.getName());
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Both failures are wrapped in one unchecked type for callers. An IOException from the
			// reader still passes as IOException.
			throw new IllegalStateException(e);
		} catch (NumberFormatException e) {
			throw new IllegalStateException(e);
		}
	}
}
