package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.m_interface.LoginQQCallbackInterface;
import com.sydara.util.HttpConnectionUtil;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Asks the server which account a QQ OpenID is bound to and hands the plain-text reply to the
 * callback: the user id, "0" when the OpenID is bound to no account, or null when the request
 * fails.
 */
public class LoginQQTask extends AsyncTask<LoginQQCallbackInterface, Void, String> {
	private List<NameValuePair> values;
	private String url;
	private LoginQQCallbackInterface callback;
	private String content;

	/**
	 * The values come before the url, as in LoginTask.
	 */
	public LoginQQTask(List<NameValuePair> values, String url) {
		super();
		this.values = values;
		this.url = url;
	}

	@Override
	protected String doInBackground(LoginQQCallbackInterface... params) {
		// Only the first callback passed to execute is kept. onPostExecute calls it on the UI
		// thread.
		callback = params[0];
		content = HttpConnectionUtil.GetResponseWithHttpClient(url, values);
		// Trimmed of the line breaks that GetResponseWithHttpClient adds.
		if (content != null) {
			content = content.trim();
		}
		return content;
	}

	@Override
	protected void onPostExecute(String result) {
		// Null and "0" mean different things to the callback: null is a failed request, "0" is an
		// OpenID with no account.
		callback.onLoginRequestRespondDone(result);
	}

}
