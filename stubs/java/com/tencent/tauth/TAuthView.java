// Stand-in for the QQ open platform SDK's TAuthView (com.tencent.tauth): the QQ sign-in page. It
// signs in the one stand-in QQ user at once and broadcasts the access token back to the app.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * QQ sign-in, started with the extras "client_id", "scope" and "target". The stand-in user signs
 * in at once: the screen broadcasts {@link #AUTH_BROADCAST} with the extras "access_token",
 * "expires_in" and "raw" (the answer as the sign-in page gives it) and closes.
 */
public class TAuthView extends Activity {

	/** Action of the broadcast that hands the sign-in back to the app. */
	public static final String AUTH_BROADCAST = "com.tencent.auth.BROWSER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent(AUTH_BROADCAST);
		result.setPackage(getPackageName());
		result.putExtra("raw", "access_token=" + TencentOpenAPI.ACCESS_TOKEN
				+ "&expires_in=" + TencentOpenAPI.EXPIRES_IN);
		result.putExtra("access_token", TencentOpenAPI.ACCESS_TOKEN);
		result.putExtra("expires_in", TencentOpenAPI.EXPIRES_IN);
		sendBroadcast(result);
		finish();
	}
}
