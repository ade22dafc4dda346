// Stand-in for the Umeng SDK's log helper (com.umeng.common.Log): hands on to android.util.Log.
package com.umeng.common;

/**
 * Log output of the analytics SDK, which the code also uses for its own messages.
 */
public class Log {

	private Log() {
	}

	/**
	 * Writes an error message under the given tag.
	 */
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
