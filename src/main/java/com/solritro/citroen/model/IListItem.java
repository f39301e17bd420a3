/*
 * Contract for list entries that can be marked clickable or not.
 */
package com.solritro.citroen.model;

public interface IListItem {
	public boolean isClickable();
	public void setClickable(boolean clickable);
}
