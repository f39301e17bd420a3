package com.solritro.citroen.utils.xml.plist.domain;

/**
 * A parsed plist document: the one value inside {@code <plist>}.
 */
public class PList {
	/**
	 * Null until the handler attaches a first top-level value, and null for a document that has
	 * none.
	 */
	private PListObject rootElement;

	public PListObject getRootElement() {
		return rootElement;
	}

	public void setRootElement(PListObject rootElement) {
		this.rootElement = rootElement;
	}
}
