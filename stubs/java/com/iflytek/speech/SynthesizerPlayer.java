// Stand-in for the iFlytek speech SDK's SynthesizerPlayer (com.iflytek.speech): reads a text aloud.
// There is no sound: the text is reported as played through the listener, on the main thread.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Speech synthesis and playing. {@link #playText} reports the text to its listener as played, in
 * the order of a real player: synthesised, begun, played through, ended. The last text given and
 * the voice it was read in are kept for tests ({@link #getLastText()}, {@link #getLastVoice()}).
 */
public class SynthesizerPlayer {

	/** The last text given to any player, or null. */
	private static String lastText;
	/** The voice that the last text was read in, or null. */
	private static String lastVoice;
	private String voiceName;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private SynthesizerPlayer() {
	}

	/**
	 * @param context the calling screen
	 * @param params the service's parameters, e.g. "appid=..."
	 * @return a new player
	 */
	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		return new SynthesizerPlayer();
	}

	/**
	 * Sets the speaker's voice.
	 */
	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}

	/**
	 * Sets the speed of speaking, 0 to 100.
	 */
	public void setSpeed(int speed) {
	}

	/**
	 * Sets the volume, 0 to 100.
	 */
	public void setVolume(int volume) {
	}

	/**
	 * Sets the background sound, "0" for none.
	 */
	public void setBackgroundSound(String backgroundSound) {
	}

	/**
	 * Reads a text aloud, stopping what was playing.
	 * 
	 * @param text the text
	 * @param params extra parameters, or null
	 * @param listener follows the playing
	 */
	public void playText(final String text, String params, final SynthesizerPlayerListener listener) {
		cancel();
		lastText = text;
		lastVoice = voiceName;
		handler.post(new Runnable() {
			@Override
			public void run() {
				int length = text.length();
				listener.onBufferPercent(100, 0, length);
				listener.onPlayBegin();
				listener.onPlayPercent(100, 0, length);
				listener.onEnd(null);
			}
		});
	}

	/**
	 * Stops playing; the listener hears nothing more.
	 */
	public void cancel() {
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Stops playing and releases the player.
	 */
	public void Destory() {
		cancel();
	}

	/**
	 * @return the last text given to {@link #playText}, or null
	 */
	public static String getLastText() {
		return lastText;
	}

	/**
	 * @return the voice that the last text given to {@link #playText} was read in, or null
	 */
	public static String getLastVoice() {
		return lastVoice;
	}
}
