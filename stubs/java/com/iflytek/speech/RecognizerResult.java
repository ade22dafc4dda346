// Stand-in for the iFlytek speech SDK's RecognizerResult (com.iflytek.speech): recognised speech.
package com.iflytek.speech;

/**
 * A piece of recognised speech.
 */
public class RecognizerResult {

	/** The words heard. */
	public String text;
}
