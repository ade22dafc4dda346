// Stand-in for the QQ open platform SDK's Callback (com.tencent.tauth.http): answer of an API call.
package com.tencent.tauth.http;

/**
 * Receives the answer of a {@link com.tencent.tauth.TencentOpenAPI} call.
 */
public interface Callback {

	/**
	 * The call succeeded.
	 * 
	 * @param object what the call answers
	 */
	void onSuccess(Object object);

	/**
	 * The call failed.
	 * 
	 * @param ret error code
	 * @param msg error message
	 */
	void onFail(int ret, String msg);
}
