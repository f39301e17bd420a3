package com.solritro.citroen.view;

/**
 * Base of the map screens: the hooks for the map layer choice and the head unit's map mode.
 */
public class BaseMapActivity extends BaseActivity {

	/** A map layer was ticked or unticked (0 is traffic). */
	public void onMultiChoiceItems(int whichButton, boolean isChecked) {
	}

	/** The head unit's map mode changed: the map centre is to be sent again. */
	public void receiveExMode() {
	}
}
