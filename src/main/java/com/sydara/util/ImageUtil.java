package com.sydara.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers: loading a picture file scaled down, scaling a bitmap, and dip to pixel
 * conversion.
 */
public class ImageUtil {

	/**
	 * Loads the picture file subsampled by a power of two so that its longer side comes near
	 * maxSize, in the options of ByteFileObject. A picture already within maxSize is loaded
	 * whole; a file that is not a picture gives null.
	 */
	public static Bitmap zoomBitmap(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		// A failed bounds decode leaves the size at -1, so this catches a file that is not a
		// picture.
		if (longer <= 0) {
			return null;
		}
		int sampleSize = 1;
		// For example a 1200 pixel picture with maxSize 300 is loaded at 1 in 4, 300 pixels.
		while (longer / (sampleSize * 2) >= maxSize) {
			sampleSize *= 2;
		}
		// The bounds-only options are not reused: with inJustDecodeBounds still true, the decode
		// would return no bitmap.
		options = ByteFileObject.getBitmapOptions();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Loads the picture file as a thumbnail whose longer side is size pixels, keeping its shape.
	 * Gives null when the file cannot be read as a picture.
	 */
	public static Bitmap getThumbnailToBitmap(String path, int size) {
		Bitmap bitmap = zoomBitmap(path, size);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// For example 400 by 300 at size 300 gives scale 0.75, so 300 by 225. A smaller picture is
		// scaled up.
		float scale = (float) size / Math.max(w, h);
		// At least 1, since createScaledBitmap rejects a width or height of 0, which a very thin
		// picture could round to.
		return PicZoom(bitmap, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)));
	}

	/**
	 * Scales the bitmap to exactly width by height pixels; the source is left as it is.
	 */
	public static Bitmap PicZoom(Bitmap bmp, int width, int height) {
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}

	/**
	 * Converts dip to pixels at the screen density, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values: 11 dip at density 1.5 is 16.5, giving
		// 17. Negative values are cut toward zero instead.
		return (int) (dipValue * scale + 0.5f);
	}
}
