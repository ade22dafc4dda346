// Stand-in for the WeChat SDK's Util (com.tencent.mm.sdk.platformtools): encodes share thumbnails.
package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for building WeChat messages.
 */
public class Util {

	private Util() {
	}

	/**
	 * Encodes a bitmap as PNG bytes, as a message thumbnail.
	 * 
	 * @param bmp the image
	 * @param needRecycle whether the bitmap is recycled once encoded
	 * @return the PNG bytes
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
