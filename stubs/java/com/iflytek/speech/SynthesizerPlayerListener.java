// Stand-in for the iFlytek speech SDK's SynthesizerPlayerListener (com.iflytek.speech): progress of
// reading a text aloud.
package com.iflytek.speech;

/**
 * Follows {@link SynthesizerPlayer#playText}: the text is synthesised (buffered), its playing
 * begins, goes on (and may pause and resume), and ends.
 */
public interface SynthesizerPlayerListener {

	/**
	 * Part of the text has been synthesised.
	 * 
	 * @param percent how much of the text is synthesised
	 * @param beginPos start of the synthesised part in the text
	 * @param endPos end of the synthesised part in the text
	 */
	void onBufferPercent(int percent, int beginPos, int endPos);

	/**
	 * Playing has begun.
	 */
	void onPlayBegin();

	/**
	 * Playing has paused.
	 */
	void onPlayPaused();

	/**
	 * Playing has resumed.
	 */
	void onPlayResumed();

	/**
	 * Part of the text has been played.
	 * 
	 * @param percent how much of the text is played
	 * @param beginPos start of the part being played in the text
	 * @param endPos end of the part being played in the text
	 */
	void onPlayPercent(int percent, int beginPos, int endPos);

	/**
	 * Playing has ended.
	 * 
	 * @param error why it failed, or null when the whole text was played
	 */
	void onEnd(SpeechError error);
}
