// Stand-in for the QQ open platform SDK's TencentOpenAPI (com.tencent.tauth): answers for the one
// stand-in QQ user that TAuthView signs in.
package com.tencent.tauth;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

/**
 * The QQ open platform's API for a signed-in user. The stand-in knows one QQ user, the one that
 * {@link TAuthView} signs in: a call with that user's access token (and open id) answers with the
 * user's data, any other call fails.
 */
public class TencentOpenAPI {

	/** Access token that the stand-in QQ user's sign-in hands out. */
	public static final String ACCESS_TOKEN = "5F1C2B7A9D0E4C3B8A6F2E1D0C9B8A70";
	/** Seconds for which {@link #ACCESS_TOKEN} is valid. */
	public static final String EXPIRES_IN = "7776000";
	/** Open id of the stand-in QQ user. */
	public static final String OPEN_ID = "A1B2C3D4E5F60718293A4B5C6D7E8F90";
	/** Nickname of the stand-in QQ user. */
	public static final String NICKNAME = "企鹅同学";
	/** Avatar of the stand-in QQ user, 30, 50 and 100 pixels wide. */
	public static final String ICON_30 = "http://res.avatar-host.example/qq/" + OPEN_ID + "/30.jpg";
	public static final String ICON_50 = "http://res.avatar-host.example/qq/" + OPEN_ID + "/50.jpg";
	public static final String ICON_100 = "http://res.avatar-host.example/qq/" + OPEN_ID + "/100.jpg";

	/** Error code of a call with an unknown access token or open id. */
	private static final int ERROR_TOKEN = -1;

	private TencentOpenAPI() {
	}

	/**
	 * Asks for the open id of the user that an access token was given to. Answers an
	 * {@link OpenId}.
	 */
	public static void openid(String accessToken, Callback callback) {
		if (ACCESS_TOKEN.equals(accessToken)) {
			callback.onSuccess(new OpenId(OPEN_ID));
		} else {
			callback.onFail(ERROR_TOKEN, "invalid access token");
		}
	}

	/**
	 * Asks for a user's nickname and avatars. Answers one "name:value" line each, in this order:
	 * nickname, icon_30, icon_50, icon_100.
	 */
	public static void userInfo(String accessToken, String appId, String openId, Callback callback) {
		if (ACCESS_TOKEN.equals(accessToken) && OPEN_ID.equals(openId)) {
			callback.onSuccess("nickname:" + NICKNAME + "\n"
					+ "icon_30:" + ICON_30 + "\n"
					+ "icon_50:" + ICON_50 + "\n"
					+ "icon_100:" + ICON_100);
		} else {
			callback.onFail(ERROR_TOKEN, "invalid access token");
		}
	}
}
