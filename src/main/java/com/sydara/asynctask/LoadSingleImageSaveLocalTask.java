/*
 * Loads a bitmap for a relative image path, preferring a copy under the app's files directory.
 * Otherwise it downloads the image from a fixed server prefix and saves it to that local path as
 * PNG. doInBackground chooses local or remote loading. onPostExecute then sets the image on the
 * optional ImageView and reports the path plus a SoftReference to the bitmap, or null, to the
 * callback passed to execute(). With a view, loading and display both happen only while the view's
 * tag is this task's url, so a view reused for another image is left alone.
 */
package com.sydara.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.sydara.m_interface.LoadSingleImageCallbackInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class LoadSingleImageSaveLocalTask extends
		AsyncTask<LoadSingleImageCallbackInterface, Void, SoftReference<Bitmap>> {

	private LoadSingleImageCallbackInterface callback;
	private String url;// 主要保存的是如 /xxx.jpg或者/a/b/c.jpg结构的字符串
	private Context context;
	private String serverPath;
	private String localPath;
	private ImageView imageView;

	public LoadSingleImageSaveLocalTask(Context context, String url, ImageView imageView) {
		this.context = context;
		this.url = url;
		this.imageView = imageView;
		// The same relative path is appended to both roots; for url "/a/b/c.jpg", localPath is the
		// files dir plus "/pics/a/b/c.jpg".
		localPath = context.getFilesDir().getAbsolutePath() + "/pics" + url;

		serverPath = "http://res.sample-edu.example/images/headpicbg/picparts" + url;
		Log.e("localPath", localPath);
		Log.e("serverPath", serverPath);
	}

	/**
	 * This constructor sets neither localPath nor serverPath, so getBitmapFromLocal finds no file
	 * here.
	 */
	public LoadSingleImageSaveLocalTask(Context context, String url) {
		this.url = url;
		this.context = context;
	}

	@Override
	protected SoftReference<Bitmap> doInBackground(LoadSingleImageCallbackInterface... params) {
		SoftReference<Bitmap> bitmapCache = null;
		callback = params[0];
		Bitmap bm = null;
		if (imageView == null) {
			bm = getBitmapFromLocal();
			if (bm == null) {
				bm = getBitmapByUrl();
				if (bm != null) {
					bitmapCache = new SoftReference<Bitmap>(bm);
					storePicToLocal(bm);
				}
			} else {
				bitmapCache = new SoftReference<Bitmap>(bm);
			}
		} else {
			// Loads only while the view is still tagged with this url; otherwise bitmapCache stays
			// null.
			if (url == (String) imageView.getTag()) {
				bm = getBitmapFromLocal();
				if (bm == null) {
					bm = getBitmapByUrl();
					if (bm != null) {
						bitmapCache = new SoftReference<Bitmap>(bm);
						storePicToLocal(bm);
					}
				} else {
					bitmapCache = new SoftReference<Bitmap>(bm);
				}
			}
		}
		return bitmapCache;
	}

	@Override
	protected void onPostExecute(SoftReference<Bitmap> result) {
		if (result != null) {
			if (imageView == null) {
				callback.onLoadImageDone(url, result);
			} else {
				// If the tag no longer matches, neither the view nor the callback is touched.
				if (url == (String) imageView.getTag()) {
					imageView.setImageBitmap(result.get());
					callback.onLoadImageDone(url, result);
				}
			}
		} else {
			callback.onLoadImageDone(url, null);
		}
	}

	public Bitmap getBitmapByUrl() {
		Bitmap bitmap = null;
		try {
			URL url = new URL(serverPath);
			URLConnection connection;
			connection = url.openConnection();
			connection.setConnectTimeout(25 * 1000);
			connection.setReadTimeout(90 * 1000);
			BitmapFactory.Options opt=new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4, halving memory at the cost of
			// transparency.
			opt.inPreferredConfig=Bitmap.Config.RGB_565;
			opt.inPurgeable=true;
			opt.inInputShareable=true;
			bitmap = BitmapFactory.decodeStream(connection.getInputStream(),null,opt);
		} catch (MalformedURLException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private Bitmap getBitmapFromLocal() {
		String path = "file://" + localPath;
		Log.e("path", path);
		File file = localPath == null ? null : new File(localPath);
		Bitmap bmp = null;
		if (file != null && file.exists()) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			bmp = BitmapFactory.decodeFile(localPath, opt);
		} else {
			bmp = null;
		}
		return bmp;
	}

	private void storePicToLocal(Bitmap bitmap) {
		// Strips the file name so the parent folders can be created first; for
		// ".../pics/a/b/c.jpg" this makes ".../pics/a/b".
		String path = localPath.substring(0, localPath.lastIndexOf("/"));
		Log.e("local store path", path);
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		try {
			FileOutputStream fos = new FileOutputStream(localPath);
			if (fos != null) {
				// PNG is lossless, so the quality value of 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
