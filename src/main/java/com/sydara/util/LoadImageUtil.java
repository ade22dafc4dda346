/*
 * Keeps a Handler and a string-keyed cache of bitmaps held through soft references; loadBitmap
 * reads an ImageView's tag as a String when one is set.
 */
package com.sydara.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class LoadImageUtil {

    /**
     * A SoftReference lets the garbage collector reclaim a cached bitmap when memory runs low.
     */
    private Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

    private Handler handler;

    public LoadImageUtil(Handler handler) {
        this.handler = handler;
    }

    public void loadBitmap(ImageView iv) {
        if (iv.getTag() != null) {
            String url = (String) iv.getTag();

        }
    }
}
