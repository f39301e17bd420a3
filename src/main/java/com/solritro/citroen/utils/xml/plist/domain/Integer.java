/*
 * Wraps the number PListXMLHandler parses from an integer element's trimmed text; the value cannot
 * change afterwards.
 */
package com.solritro.citroen.utils.xml.plist.domain;

/**
 * A plist {@code <integer>}.
 */
public class Integer extends PListObject {
	private final java.lang.Integer value;

	public Integer(java.lang.Integer value) {
		super(PListObjectType.INTEGER);
		this.value = value;
	}

	public java.lang.Integer getValue() {
		return value;
	}
}
