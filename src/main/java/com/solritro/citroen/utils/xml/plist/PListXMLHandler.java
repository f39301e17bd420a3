package com.solritro.citroen.utils.xml.plist;

import com.solritro.citroen.utils.xml.plist.domain.Array;
import com.solritro.citroen.utils.xml.plist.domain.Dict;
import com.solritro.citroen.utils.xml.plist.domain.PList;
import com.solritro.citroen.utils.xml.plist.domain.PListObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a PList from the element events that PListXMLParser hands it: {@code <dict>} with
 * {@code <key>}, {@code <array>}, {@code <string>} and {@code <integer>}. Other value elements
 * (real, true, false, date, data) add nothing.
 */
public class PListXMLHandler {
	private PList pList;
	// 当前未闭合的 dict / array，栈顶为最内层
	private List<PListObject> stack = new ArrayList<PListObject>();
	// the text of the element now open; key, string and integer hold no child elements
	private StringBuilder text = new StringBuilder();
	// the last <key> read, for the next value of the enclosing dict
	private String key;

	public PList getPlist() {
		return pList;
	}

	public void startDocument() {
		pList = new PList();
		// Reset so that one handler can read several documents in turn.
		stack.clear();
		key = null;
	}

	public void startElement(String localName) {
		// Whitespace between elements also gathers here and is dropped at the next start tag.
		text.setLength(0);
		if ("dict".equals(localName)) {
			Dict dict = new Dict();
			// Attached before it is pushed, so a container goes into its parent and not into
			// itself.
			attach(dict);
			stack.add(dict);
		} else if ("array".equals(localName)) {
			Array array = new Array();
			attach(array);
			stack.add(array);
		}
	}

	public void characters(String chars) {
		text.append(chars);
	}

	/**
	 * An integer element whose text is not a number throws NumberFormatException (the parser
	 * reports it as a parse failure).
	 */
	public void endElement(String localName) {
		if ("dict".equals(localName) || "array".equals(localName)) {
			stack.remove(stack.size() - 1);
		} else if ("key".equals(localName)) {
			// One key field serves every level, since a plist puts a key before each dict value.
			key = text.toString();
		} else if ("string".equals(localName)) {
			attach(new com.solritro.citroen.utils.xml.plist.domain.String(text.toString()));
		} else if ("integer".equals(localName)) {
			// Integer text is trimmed, but string text is not. A value outside int range, such as
			// 2147483648, also throws.
			attach(new com.solritro.citroen.utils.xml.plist.domain.Integer(Integer.valueOf(text.toString().trim())));
		}
	}

	/**
	 * A value with nothing open is the document's root; inside an array it is appended, inside a
	 * dict it goes under the last key.
	 */
	private void attach(PListObject value) {
		if (stack.isEmpty()) {
			// The plist element itself is not handled, so the first top-level dict, array or
			// string becomes the root.
			pList.setRootElement(value);
			return;
		}
		PListObject parent = stack.get(stack.size() - 1);
		if (parent instanceof Array) {
			((Array) parent).add(value);
		} else {
			((Dict) parent).putConfig(key, value);
		}
	}
}
