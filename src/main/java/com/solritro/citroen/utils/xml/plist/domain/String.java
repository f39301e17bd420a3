package com.solritro.citroen.utils.xml.plist.domain;

/**
 * A plist {@code <string>}: its text, untrimmed.
 */
public class String extends PListObject {
	/**
	 * Named in full because this class hides java.lang.String in its package.
	 */
	private final java.lang.String value;

	public String(java.lang.String value) {
		super(PListObjectType.STRING);
		this.value = value;
	}

	public java.lang.String getValue() {
		return value;
	}
}
