package com.solritro.citroen.utils.xml.plist.domain;

/**
 * The plist element kinds the parser builds: dict, array, string and integer.
 */
public enum PListObjectType {
	/**
	 * There are no kinds for real, boolean, date or data, since the handler drops those elements.
	 */
	DICT,
	ARRAY,
	STRING,
	INTEGER
}
