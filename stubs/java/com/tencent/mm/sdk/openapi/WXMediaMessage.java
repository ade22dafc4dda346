// Stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.openapi): a shared message.
package com.tencent.mm.sdk.openapi;

/**
 * A message shared through WeChat: a web page with a title, a description and a thumbnail.
 */
public class WXMediaMessage {

	/** The shared page. */
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	/** Thumbnail image bytes, or null. */
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
