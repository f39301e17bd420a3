package com.solritro.citroen.utils.xml.plist.domain;

/**
 * One value of a plist; getType() tells which subclass it is, so callers cast by it.
 */
public abstract class PListObject {
	/**
	 * Each subclass constructor sets this, so it matches the class.
	 */
	private final PListObjectType type;

	protected PListObject(PListObjectType type) {
		this.type = type;
	}

	public PListObjectType getType() {
		return type;
	}
}
