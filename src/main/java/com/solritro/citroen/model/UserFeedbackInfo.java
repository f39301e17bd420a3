/*
 * Holds feedback contact details plus a flag that UpdateFeedbackService sets when replies arrive.
 */
package com.solritro.citroen.model;

public class UserFeedbackInfo {
	public String qq = null;
	public String phone = null;
	public String email = null;
	public Boolean isHaveNew = false;
}
