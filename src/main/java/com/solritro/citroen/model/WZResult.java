package com.solritro.citroen.model;

/**
 * One traffic violation record of a car; every field starts null.
 */
public class WZResult {

	/**
	 * All are kept as received text. fine and penaltyPoint are not parsed as numbers.
	 */
	public String time;
	public String address;
	public String reason;
	public String fine;
	public String penaltyPoint;
}
