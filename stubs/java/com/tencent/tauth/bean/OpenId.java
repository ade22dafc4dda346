// Stand-in for the QQ open platform SDK's OpenId (com.tencent.tauth.bean): a signed-in QQ user's id.
package com.tencent.tauth.bean;

/**
 * The open id of a signed-in QQ user, answered by
 * {@link com.tencent.tauth.TencentOpenAPI#openid}.
 */
public class OpenId {

	private String openId;

	public OpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
