package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.friends.activity.FriendsHomePageActivity;
import com.sydara.util.HttpConnectionUtil;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts the form values to the URL and hands the reply text to the callback on the main thread:
 * the count of pending friend requests, or the status of a friend or message operation.
 */
public class GetFriendsRequestCountTask extends
		AsyncTask<FriendsHomePageActivity.FriendsRequestCount, Void, String> {
	private String url;
	private List<NameValuePair> values;
	private FriendsHomePageActivity.FriendsRequestCount callback;

	/**
	 * The values list is read on the worker thread, so it must not change after execute().
	 */
	public GetFriendsRequestCountTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected String doInBackground(FriendsHomePageActivity.FriendsRequestCount... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		String result = HttpConnectionUtil.GetResponseWithHttpClient(url, values);
		// The reader ends every line with "\n", so the text is trimmed before the callers compare
		// it or parse it as a number; null means that no reply arrived.
		return result == null ? null : result.trim();
	}

	/**
	 * Runs on the main thread with the trimmed text or null; never called after cancel().
	 */
	@Override
	protected void onPostExecute(String result) {
		callback.getRequestCount(result);
	}

}
