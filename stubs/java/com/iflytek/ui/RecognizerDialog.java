// Stands in for the iFlytek speech SDK's RecognizerDialog (not served): instead of listening, a plain
// dialog with a text field (android.R.id.edit) where the words are typed and an OK button
// (android.R.id.button1). OK closes the dialog, hands the typed text to the listener as the last
// recognised result and then ends the session with no error (onEnd(null)). The parameters and the
// engine are not used.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {

	private final EditText editWords;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String params) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		editWords = new EditText(context);
		editWords.setId(android.R.id.edit);
		layout.addView(editWords);
		Button btnOk = new Button(context);
		btnOk.setId(android.R.id.button1);
		btnOk.setText(android.R.string.ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String words = editWords.getText().toString();
				editWords.setText("");
				// Dismissed first: the listener may show the dialog again for a new session.
				dismiss();
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(new RecognizerResult(words));
				listener.onResults(results, true);
				listener.onEnd(null);
			}
		});
		layout.addView(btnOk);
		setContentView(layout);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void setEngine(String engine, String params, String grammar) {
	}
}
