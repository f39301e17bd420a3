package com.solritro.citroen.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;

import com.solritro.citroen.R;
import com.solritro.citroen.app.NaviAsstApp;

/**
 * Base of the map screens: the map layer choice in the options menu with its hook, and the hook
 * for the head unit's map mode.
 */
public class BaseMapActivity extends BaseActivity {

	/**
	 * Menu.FIRST is the id that onOptionsItemSelected matches. Any other id is passed on to the
	 * base class.
	 */
	private static final int MENU_LAYER = Menu.FIRST;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// If the base class declines the menu, no menu is shown, so the layer item is not added
		// either.
		if (!super.onCreateOptionsMenu(menu)) {
			return false;
		}
		menu.add(Menu.NONE, MENU_LAYER, Menu.NONE, R.string.menu_layer);
		return true;
	}

	/** The layer item shows the layers ticked as saved; each tick goes to onMultiChoiceItems. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != MENU_LAYER) {
			return super.onOptionsItemSelected(item);
		}
		// Nothing here writes SETTING_TRAFFIC back. A subclass's onMultiChoiceItems has to save
		// it, or the next opening shows the old tick (true when never saved).
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title_layer)
				.setMultiChoiceItems(new CharSequence[] { getString(R.string.layer_traffic) },
						new boolean[] { NaviAsstApp.mPref.getBoolean("SETTING_TRAFFIC", true) },
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								onMultiChoiceItems(which, isChecked);
							}
						}).show();
		// True marks the item as handled, so the base class never sees it.
		return true;
	}

	/** A map layer was ticked or unticked (0 is traffic). */
	public void onMultiChoiceItems(int whichButton, boolean isChecked) {
	}

	/** The head unit's map mode changed: the map centre is to be sent again. */
	public void receiveExMode() {
	}
}
