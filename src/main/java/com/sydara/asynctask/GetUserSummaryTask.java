/*
 * Retrieves one UserSummaryModel for MyHomePageActivity's callback without blocking the UI. In
 * doInBackground, the constructor's URL and values are posted through
 * HttpConnectionUtil.sendDataResource. The reply reader is parsed by SAX with a new
 * UserSummaryXmlHandler, and getUserSummary() becomes the result. AsyncTask then runs
 * onPostExecute on the main thread, which forwards it to onGetSummaryDone.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.main.activity.MyHomePageActivity;
import com.sydara.model.UserSummaryModel;
import com.sydara.util.HttpConnectionUtil;
import com.sydara.util.UserSummaryXmlHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Fetches a user's profile summary from the URL, parses it with UserSummaryXmlHandler, and hands
 * it to the callback.
 */
public class GetUserSummaryTask extends
		AsyncTask<MyHomePageActivity.GetUserSummaryCallback, Void, UserSummaryModel> {
	private List<NameValuePair> values;
	private String url;
	private MyHomePageActivity.GetUserSummaryCallback callback;
	/**
	 * Same object doInBackground returns; stays null when the request or parse fails.
	 */
	private UserSummaryModel userSummary;
	private BufferedReader xmlReader;

	public GetUserSummaryTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected UserSummaryModel doInBackground(
			MyHomePageActivity.GetUserSummaryCallback... params) {
		// Only the first execute() argument is kept; execute() with no arguments fails on this
		// index.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			UserSummaryXmlHandler handler = new UserSummaryXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			// Taken only after parse returns normally, so a summary is returned only when the
			// parse completed.
			userSummary = handler.getUserSummary();
			return userSummary;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed request or parse reaches the callback as null.
		return null;
	}

	@Override
	protected void onPostExecute(UserSummaryModel result) {
		callback.onGetSummaryDone(result);
	}

}
