// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): answers as an installed
// WeChat would, and keeps the last request it was sent so that tests can read it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Makes the app's {@link IWXAPI}. The stand-in WeChat is installed, accepts every registration
 * and request, and keeps the last request it was sent (see {@link #getLastReq()}).
 */
public class WXAPIFactory {

	/** API level that the stand-in WeChat reports: the first level that shares to the timeline. */
	private static final int SUPPORTED_API = 0x21020001;

	/** The last request that any {@link IWXAPI} was sent, or null. */
	private static SendMessageToWX.Req lastReq;

	private WXAPIFactory() {
	}

	/**
	 * @param context the calling screen
	 * @param appId the app's WeChat app id
	 * @param checkSignature whether WeChat's signature is to be checked
	 * @return the app's handle to the installed WeChat
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return SUPPORTED_API;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return true;
			}
		};
	}

	/**
	 * @return the last request sent to the stand-in WeChat, or null if none was sent
	 */
	public static SendMessageToWX.Req getLastReq() {
		return lastReq;
	}
}
