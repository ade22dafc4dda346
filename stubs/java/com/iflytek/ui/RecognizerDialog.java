// Stand-in for the iFlytek speech SDK's RecognizerDialog (com.iflytek.ui): the dictation dialog.
// Instead of a microphone it hears the text last set by setHeardText.
package com.iflytek.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

/**
 * Dictation. Once shown, the dialog hears the text last set by {@link #setHeardText(String)} and
 * hands it to its listener on the main thread: onResults with the text, then onEnd. When no text
 * is set, nothing is heard and onEnd gets a {@link SpeechError}.
 */
public class RecognizerDialog {

	/** What the microphone hears, or null for silence. */
	private static String heardText;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private RecognizerDialogListener listener;

	/**
	 * @param context the calling screen
	 * @param params the service's parameters, e.g. "appid=..."
	 */
	public RecognizerDialog(Context context, String params) {
	}

	/**
	 * Sets the text that every dialog hears from now on; null or empty for silence.
	 */
	public static void setHeardText(String text) {
		heardText = text;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the sample rate of the recording.
	 */
	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	/**
	 * Shows the dialog, which listens and reports what it heard.
	 */
	public void show() {
		final String text = heardText;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (text == null || text.length() == 0) {
					listener.onEnd(new SpeechError());
					return;
				}
				RecognizerResult result = new RecognizerResult();
				result.text = text;
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(result);
				listener.onResults(results, true);
				listener.onEnd(null);
			}
		});
	}
}
