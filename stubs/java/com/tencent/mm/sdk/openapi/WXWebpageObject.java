// Stand-in for the WeChat SDK's WXWebpageObject (com.tencent.mm.sdk.openapi): a shared web page.
package com.tencent.mm.sdk.openapi;

/**
 * A web page shared in a {@link WXMediaMessage}.
 */
public class WXWebpageObject {

	/** Address of the shared page. */
	public String webpageUrl;
}
