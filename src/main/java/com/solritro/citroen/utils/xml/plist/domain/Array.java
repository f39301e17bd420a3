/*
 * PListXMLHandler adds each value found inside an open array through add(); callers read them back
 * only by walking iterator().
 */
package com.solritro.citroen.utils.xml.plist.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A plist {@code <array>}: its values in document order.
 */
public class Array extends PListObject {
	private final List<PListObject> items = new ArrayList<PListObject>();

	public Array() {
		super(PListObjectType.ARRAY);
	}

	public void add(PListObject item) {
		items.add(item);
	}

	/**
	 * The list's own iterator, so its remove() also drops that value from this array.
	 */
	public Iterator<PListObject> iterator() {
		return items.iterator();
	}
}
