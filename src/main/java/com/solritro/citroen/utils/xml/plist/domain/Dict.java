package com.solritro.citroen.utils.xml.plist.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * A plist {@code <dict>}: each {@code <key>} with the value after it. The getters return null
 * for a missing key and throw ClassCastException when the value is of another kind.
 */
public class Dict extends PListObject {
	/**
	 * A HashMap, so the document's key order is not kept. A value read before any key sits under
	 * null.
	 */
	private final Map<java.lang.String, PListObject> configMap = new HashMap<java.lang.String, PListObject>();

	public Dict() {
		super(PListObjectType.DICT);
	}

	/**
	 * A repeated key keeps the later value.
	 */
	public void putConfig(java.lang.String key, PListObject value) {
		configMap.put(key, value);
	}

	public String getConfiguration(java.lang.String key) {
		// A missing key gives null; a value of another kind throws here, on the caller.
		return (String) configMap.get(key);
	}

	public Integer getConfigurationInteger(java.lang.String key) {
		return (Integer) configMap.get(key);
	}

	public Array getConfigurationArray(java.lang.String key) {
		return (Array) configMap.get(key);
	}
}
