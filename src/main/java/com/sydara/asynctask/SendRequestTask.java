package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.util.HttpConnectionUtil;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts the form values to the URL and hands the server's plain-text reply, such as a result
 * code, to the callback; the reply is trimmed, and is null when the request fails.
 */
public class SendRequestTask extends AsyncTask<ServerRespondInterface, Void, String> {
	private List<NameValuePair> values;
	private String url;
	private ServerRespondInterface callback;
	private String content;

	public SendRequestTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected String doInBackground(ServerRespondInterface... params) {
		// Only the first callback passed to execute is kept. onPostExecute calls it on the UI
		// thread.
		callback = params[0];
		content = HttpConnectionUtil.GetResponseWithHttpClient(url, values);
		// GetResponseWithHttpClient ends every line with a line break, which the callers'
		// comparisons with codes such as "1" must not see.
		if (content != null) {
			content = content.trim();
		}
		return content;
	}

	@Override
	protected void onPostExecute(String result) {
		// Null means the request failed. Callers must check for it before comparing with a code.
		callback.onRequstRespond(result);
	}

}
