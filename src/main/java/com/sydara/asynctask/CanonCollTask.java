package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.util.HttpConnectionUtil;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Adds a canon text to the user's collection or removes it, and hands the reply text (a number,
 * positive on success) to the callback on the main thread.
 */
public class CanonCollTask extends AsyncTask<ServerRespondInterface, Void, String> {
	private String url;
	private List<NameValuePair> values;
	private ServerRespondInterface callback;

	public CanonCollTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	/**
	 * Runs on a worker thread. execute() needs at least one callback, or params[0] throws before
	 * the request is made.
	 */
	@Override
	protected String doInBackground(ServerRespondInterface... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		String result = HttpConnectionUtil.GetResponseWithHttpClient(url, values);
		// The reader ends every line with "\n", so the text is trimmed before the caller parses it
		// as a number; null means that no reply arrived.
		return result == null ? null : result.trim();
	}

	@Override
	protected void onPostExecute(String result) {
		// Called on the main thread even when the result is null, so the callback must handle that
		// case.
		callback.onRequstRespond(result);
	}

}
