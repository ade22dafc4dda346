// Stand-in for the iFlytek speech SDK's SpeechConfig (com.iflytek.speech): recording settings.
package com.iflytek.speech;

/**
 * Settings of the speech service.
 */
public class SpeechConfig {

	private SpeechConfig() {
	}

	/**
	 * Sample rate of the recording.
	 */
	public enum RATE {
		rate16k
	}
}
