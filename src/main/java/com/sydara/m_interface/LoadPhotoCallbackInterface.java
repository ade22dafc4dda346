/*
 * Callback that receives Bitmaps keyed by Integer in a single map.
 */
package com.sydara.m_interface;

import android.graphics.Bitmap;

import java.util.Map;

public interface LoadPhotoCallbackInterface {
	public void onLoadPhotoDone(Map<Integer, Bitmap> photoMap);
}
