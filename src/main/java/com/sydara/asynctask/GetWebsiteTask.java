/*
 * Downloads a URL's response as a String on a background thread, sending optional name-value
 * pairs. It delivers the text to the FaqDetailActivity callback passed to execute(), on the UI
 * thread.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.faq.activity.FaqDetailActivity;
import com.sydara.util.HttpConnectionUtil;

import java.util.List;

import org.apache.http.NameValuePair;

public class GetWebsiteTask extends AsyncTask<FaqDetailActivity.GetWebsiteCallback, Void, String> {

	private List<NameValuePair> values=null;
	private String url;
	private FaqDetailActivity.GetWebsiteCallback callback;
	private String content;
	public GetWebsiteTask(String url,List<NameValuePair> values){
		this.url=url;
		this.values=values;
	}
	@Override
	protected String doInBackground(FaqDetailActivity.GetWebsiteCallback... params) {
		// Only the first execute() argument is kept as the callback, so at least one must be
		// supplied.
		callback=params[0];
		content=HttpConnectionUtil.GetResponseWithHttpClient(url, values);
		return content;
	}
	@Override
	protected void onPostExecute(String result) {
		callback.onGetWebsiteDone(result);
	}

}
