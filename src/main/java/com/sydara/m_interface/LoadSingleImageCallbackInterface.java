/*
 * Callback that receives a path and a softly held Bitmap, which the collector may clear.
 */
package com.sydara.m_interface;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

public interface LoadSingleImageCallbackInterface {
	public void onLoadImageDone(String path, SoftReference<Bitmap> bitmap);
}
