// Stand-in for the iFlytek speech SDK's SpeechError (com.iflytek.speech): why speech work failed.
package com.iflytek.speech;

/**
 * Handed to a listener's onEnd when recognition or synthesis failed; null when it succeeded.
 */
public class SpeechError {
}
