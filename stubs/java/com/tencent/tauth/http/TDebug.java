// Stand-in for the QQ open platform SDK's TDebug (com.tencent.tauth.http): shows SDK messages.
package com.tencent.tauth.http;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows messages of the QQ sign-in to the user.
 */
public class TDebug {

	private TDebug() {
	}

	/**
	 * Shows a message as a toast.
	 */
	public static void msg(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
