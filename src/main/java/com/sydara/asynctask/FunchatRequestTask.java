package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.m_interface.FunchatRequestCallbackInterface;
import com.sydara.util.HttpConnectionUtil;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts the form values to the URL and hands the reply text to the callback on the main thread.
 * The callers read the text themselves: a status such as "1", a count, or fields joined by "<QX>".
 */
public class FunchatRequestTask extends
		AsyncTask<FunchatRequestCallbackInterface, Void, String> {
	private String url;
	private List<NameValuePair> values;
	private FunchatRequestCallbackInterface callback;

	/**
	 * values may be null, and then the request is posted without form values.
	 */
	public FunchatRequestTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	/**
	 * Runs on a worker thread. execute() needs at least one callback, or params[0] throws before
	 * the request is sent.
	 */
	@Override
	protected String doInBackground(FunchatRequestCallbackInterface... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		String result = HttpConnectionUtil.GetResponseWithHttpClient(url, values);
		// The reader ends every line with "\n", so the text is trimmed before the callers compare
		// it with "1" or split it; null means that no reply arrived.
		return result == null ? null : result.trim();
	}

	@Override
	protected void onPostExecute(String result) {
		// Called on the main thread even when result is null, so every caller must check for null
		// before comparing or splitting.
		callback.onRespond(result);
	}

}
