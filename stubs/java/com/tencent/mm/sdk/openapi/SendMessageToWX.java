// Stand-in for the WeChat SDK's SendMessageToWX (com.tencent.mm.sdk.openapi): a message to share.
package com.tencent.mm.sdk.openapi;

/**
 * Sharing a message through WeChat.
 */
public class SendMessageToWX {

	private SendMessageToWX() {
	}

	/**
	 * A request to share {@link #message} in a chat or on the timeline.
	 */
	public static class Req {

		/** Shares to a single chat. */
		public static final int WXSceneSession = 0;
		/** Shares to the timeline (朋友圈). */
		public static final int WXSceneTimeline = 1;

		/** Caller's id of the request. */
		public String transaction;
		/** The message to share. */
		public WXMediaMessage message;
		/** Where to share: {@link #WXSceneSession} or {@link #WXSceneTimeline}. */
		public int scene;
	}
}
