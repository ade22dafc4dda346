package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.friends.activity.FriendsHomePageActivity;
import com.sydara.util.HttpConnectionUtil;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Uploads a class logo as a multipart post to the URL and hands the server's plain-text reply (a
 * result code) to the callback; the reply is trimmed, and is null when the upload fails.
 */
public class UploadClassLogoTask extends
		AsyncTask<FriendsHomePageActivity.FriendsRequestCount, Void, String> {
	private String url;
	private MultipartEntity mpEntity;
	private FriendsHomePageActivity.FriendsRequestCount callback;
	private BufferedReader reader;

	public UploadClassLogoTask(String url, MultipartEntity mpEntity) {
		super();
		this.url = url;
		this.mpEntity = mpEntity;
	}

	@Override
	protected String doInBackground(
			FriendsHomePageActivity.FriendsRequestCount... params) {
		callback = params[0];
		reader = HttpConnectionUtil.postFile(url, mpEntity);
		// No reply reader means the upload failed, and the callback gets null.
		if (reader == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine drops the line breaks, so the lines are joined back to back. A reply of
				// "1" followed by a line break reads "1".
				sb.append(line);
			}
			reader.close();
			return sb.toString().trim();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		callback.getRequestCount(result);
	}

}
