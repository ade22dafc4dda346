package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.main.activity.SendMessageActivity;
import com.sydara.util.HttpConnectionUtil;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts the form values to the URL (send or delete a message, save a profile field, …) and hands
 * the server's plain-text reply to the callback; the reply is trimmed, and is null when the
 * request fails.
 */
public class SendMsgTask extends AsyncTask<SendMessageActivity.SendMsgCallback, Void, String> {
	private List<NameValuePair> values;
	private String url;
	private SendMessageActivity.SendMsgCallback callback;
	private String content;

	public SendMsgTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected String doInBackground(SendMessageActivity.SendMsgCallback... params) {
		// Only the first callback passed to execute is kept. onPostExecute calls it on the UI
		// thread.
		callback = params[0];
		content = HttpConnectionUtil.GetResponseWithHttpClient(url, values);
		// The line breaks that GetResponseWithHttpClient adds are cut, so a reply of "1" equals
		// "1".
		if (content != null) {
			content = content.trim();
		}
		return content;
	}

	@Override
	protected void onPostExecute(String result) {
		// Null means no reply came at all, not a refusal. Callers check it before comparing with a
		// code.
		callback.onSendMsgDone(result);
	}

}
