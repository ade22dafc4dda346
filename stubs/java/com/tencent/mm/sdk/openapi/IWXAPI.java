// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi): the app's handle to WeChat.
package com.tencent.mm.sdk.openapi;

/**
 * The app's connection to the WeChat client, made by {@link WXAPIFactory#createWXAPI}.
 */
public interface IWXAPI {

	/**
	 * Registers the app with WeChat under its app id.
	 * 
	 * @return whether WeChat accepted the registration
	 */
	boolean registerApp(String appId);

	/**
	 * @return the API level of the installed WeChat client
	 */
	int getWXAppSupportAPI();

	/**
	 * Hands a request to WeChat.
	 * 
	 * @return whether WeChat accepted the request
	 */
	boolean sendReq(SendMessageToWX.Req req);
}
