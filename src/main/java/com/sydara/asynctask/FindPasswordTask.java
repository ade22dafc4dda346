package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.login.activity.FindPasswordDialog;
import com.sydara.util.HttpConnectionUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts the account to a full URL on the password host and hands the reply status to the dialog's
 * callback on the main thread.
 */
public class FindPasswordTask extends
		AsyncTask<FindPasswordDialog.FindPasswordCallback, Void, String> {
	private String url;
	private List<NameValuePair> values;
	private FindPasswordDialog.FindPasswordCallback callback;
	private BufferedReader reader;

	/**
	 * The url is a complete address with its host, unlike the /mcenter paths of the other tasks.
	 */
	public FindPasswordTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	/**
	 * Runs on a worker thread. execute() needs at least one callback, or params[0] throws before
	 * the request.
	 */
	@Override
	protected String doInBackground(FindPasswordDialog.FindPasswordCallback... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		reader = HttpConnectionUtil.sendDataResourceAddHost(url, values);
		// With no reader there is nothing to read, and the dialog receives null.
		if (reader == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			String line;
			// readLine drops line endings, so the lines are joined with no separator; for example
			// "1\n" becomes "1".
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			// Trimmed so that the dialog can compare the status with "1" or "2".
			return sb.toString().trim();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A read failure is reported like a missing reply.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the main thread, so the dialog may update its views.
		callback.onRespondDone(result);
	}

}
