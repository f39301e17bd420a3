package com.solritro.citroen.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A list dialog: the items are shown under the title and the position picked is handed to the
 * listener.
 */
public class AlertUtils {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * exit is the label of a closing button; with null there is none and the dialog is closed by
	 * picking an item or going back.
	 */
	public static Dialog showAlert(Context context, String title, String[] items, String exit,
			final OnAlertSelectId alertDo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is closed before the listener runs.
				dialog.dismiss();
				if (alertDo != null) {
					// which is the index of the picked item in items.
					alertDo.onClick(which);
				}
			}
		});
		if (exit != null) {
			// No listener, so this button only closes the dialog.
			builder.setNegativeButton(exit, null);
		}
		Dialog dialog = builder.create();
		// A touch outside or going back closes it with no call to the listener.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
}
