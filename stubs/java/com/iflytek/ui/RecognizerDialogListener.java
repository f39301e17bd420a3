// Stands in for the iFlytek speech SDK's RecognizerDialogListener (not served).
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {

	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	void onEnd(SpeechError error);
}
