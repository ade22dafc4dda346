/*
 * Static helpers that convert between file paths, byte arrays, Java-serialized objects and
 * bitmaps. getBytesFromFile actually returns a scaled Bitmap from ImageUtil.zoomBitmap.
 * getFileFromBytes writes bytes to a path. The object pair wraps Java serialization in memory.
 * getBitmapOptions supplies decode options for callers in this package or subclasses.
 */
package com.sydara.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ByteFileObject {
	private final static String TAG = "ByteFileObject";

	/**
	 * Returns null for a null path, or when scaling throws; in the second case the exception
	 * message is logged.
	 */
	public static Bitmap getBytesFromFile(String filePath) {
		try {
			if (filePath == null) {
				return null;
			}
			return ImageUtil.zoomBitmap(filePath, 300);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return null;
	}

	/**
	 * Creates or overwrites the file at outputFile. The File is built before opening, so it is
	 * returned even if the write fails. A non-null result therefore does not prove the bytes were
	 * written.
	 */
	public static File getFileFromBytes(byte[] b, String outputFile) {
		BufferedOutputStream stream = null;
		File file = null;
		try {
			file = new File(outputFile);
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the buffered stream flushes it and also closes the FileOutputStream beneath
			// it.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * Null or empty input yields null. Otherwise the bytes must be a stream written by
	 * ObjectOutputStream, such as the output of getBytesFromObject, or an exception propagates.
	 */
	public static Object getObjectFromBytes(byte[] objBytes) throws Exception {
		if (objBytes == null || objBytes.length == 0) {
			return null;
		}
		ByteArrayInputStream bi = new ByteArrayInputStream(objBytes);
		ObjectInputStream oi = new ObjectInputStream(bi);
		return oi.readObject();
	}

	public static byte[] getBytesFromObject(Serializable obj) throws Exception {
		// A null object gives null. An object graph holding a non-serializable member makes
		// writeObject throw NotSerializableException.
		if (obj == null) {
			return null;
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream oo = new ObjectOutputStream(bo);
		oo.writeObject(obj);
		return bo.toByteArray();
	}

	/**
	 * RGB_565 stores two bytes per pixel instead of the four used by ARGB_8888. inPurgeable lets
	 * the system release decoded pixel memory.
	 */
	protected static BitmapFactory.Options getBitmapOptions() {
		BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
		mBitmapOptions.inPurgeable = true;
		mBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		return mBitmapOptions;
	}

}
