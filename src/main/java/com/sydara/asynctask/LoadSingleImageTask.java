/*
 * Downloads a bitmap from a full URL on a background thread and delivers it, wrapped in a
 * SoftReference, to the callback passed to execute(). It can also set the bitmap on an ImageView.
 * With a view, the download and display happen only while the view's tag is this task's url, so a
 * view reused for another image is not overwritten.
 */
package com.sydara.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.sydara.m_interface.LoadSingleImageCallbackInterface;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class LoadSingleImageTask extends AsyncTask<LoadSingleImageCallbackInterface, Void, SoftReference<Bitmap>> {
	private ImageView imageView;
	private String url;
	private LoadSingleImageCallbackInterface callback;
	public LoadSingleImageTask(String url,ImageView imageView){
		this.url=url;
		this.imageView=imageView;
	}
	public LoadSingleImageTask(String url){
		this.url=url;
	}
	@Override
	protected SoftReference<Bitmap> doInBackground(LoadSingleImageCallbackInterface... params) {
		callback=params[0];
		if (this.imageView==null) {
			Bitmap bm=getBitmapByUrl(this.url);
			// The SoftReference is created even when decoding failed, so the callback can receive
			// a non-null reference whose get() returns null.
			return new SoftReference<Bitmap>(bm);
		}else if (this.url==(String)imageView.getTag()) {
			Bitmap bm=getBitmapByUrl(this.url);
			return new SoftReference<Bitmap>(bm);
		}else{
			// Skips the download when the view's tag no longer matches; onPostExecute then reports
			// null.
			return null;
		}
	}

	@Override
	protected void onPostExecute(SoftReference<Bitmap> result) {
		if (result!=null) {
			if (imageView!=null) {
				if (this.url==(String)imageView.getTag()) {
					imageView.setImageBitmap(result.get());
					callback.onLoadImageDone(this.url, result);
				}
			}else {
				callback.onLoadImageDone(this.url, result);
			}
		}else {
			callback.onLoadImageDone(this.url, null); 
		}
	}

	/**
	 * Returns null when the URL is malformed, the connection fails, or the stream cannot be
	 * decoded into an image.
	 */
	public static Bitmap getBitmapByUrl(String urlString) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(urlString);
			URLConnection connection;

			connection = url.openConnection();
			connection.setConnectTimeout(25 * 1000);
			connection.setReadTimeout(90 * 1000);
			bitmap = BitmapFactory.decodeStream(connection.getInputStream());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}


}
