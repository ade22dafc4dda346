// Stand-in for the Umeng analytics SDK's MobclickAgent (usage statistics): it records nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Screen-time statistics. Every screen reports when it is shown and hidden; the stand-in has no
 * analytics service to report to, so both calls do nothing.
 */
public class MobclickAgent {

	private MobclickAgent() {
	}

	/**
	 * A screen has come to the front.
	 */
	public static void onResume(Context context) {
	}

	/**
	 * A screen has left the front.
	 */
	public static void onPause(Context context) {
	}
}
