package com.sydara.asynctask;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.sydara.m_interface.LoadPhotoCallbackInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads several pictures, each from a full address, and hands them to the callback under the
 * keys of their addresses; a picture that fails to load is left out of the map.
 */
public class LoadImageTask extends
		AsyncTask<LoadPhotoCallbackInterface, Void, Map<Integer, Bitmap>> {
	private Map<Integer, String> urlMap;
	private LoadPhotoCallbackInterface callback;

	public LoadImageTask(Map<Integer, String> urlMap) {
		super();
		this.urlMap = urlMap;
	}

	@Override
	protected Map<Integer, Bitmap> doInBackground(
			LoadPhotoCallbackInterface... params) {
		callback = params[0];
		Map<Integer, Bitmap> photoMap = new HashMap<Integer, Bitmap>();
		// The pictures load one after another on this background thread, so the callback waits for
		// all of them.
		for (Map.Entry<Integer, String> entry : urlMap.entrySet()) {
			Bitmap bm = LoadSingleImageTask.getBitmapByUrl(entry.getValue());
			if (bm != null) {
				photoMap.put(entry.getKey(), bm);
			}
		}
		// Never null. An empty urlMap, or one where every load fails, gives an empty map.
		return photoMap;
	}

	@Override
	protected void onPostExecute(Map<Integer, Bitmap> result) {
		callback.onLoadPhotoDone(result);
	}

}
