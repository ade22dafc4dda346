// Stand-in for the iFlytek speech SDK's RecognizerDialogListener (com.iflytek.ui): what a
// RecognizerDialog heard.
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

/**
 * Receives what a {@link RecognizerDialog} heard.
 */
public interface RecognizerDialogListener {

	/**
	 * Words were heard.
	 * 
	 * @param results the words
	 * @param isLast whether no more words follow
	 */
	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	/**
	 * Listening has ended.
	 * 
	 * @param error why nothing was recognised, or null when words were heard
	 */
	void onEnd(SpeechError error);
}
