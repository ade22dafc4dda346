/*
 * Fetches a class title in the background and hands it to the main thread. doInBackground posts
 * the values and feeds the reply to a SAX parser with GetClassTitleXmlHandler. It returns the
 * title string that the handler collected. onPostExecute forwards that string, or null if a
 * failure was caught, to the callback captured from execute().
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.myclass.activity.MyClassHomeActivity;
import com.sydara.util.GetClassTitleXmlHandler;
import com.sydara.util.HttpConnectionUtil;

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
 * Fetches a class's title from the URL, parses it with GetClassTitleXmlHandler, and hands the title
 * to the activity's callback.
 */
public class GetClassTitleTask extends
		AsyncTask<MyClassHomeActivity.GetClassTitleCallback, Void, String> {
	private String url;
	private List<NameValuePair> values;
	private MyClassHomeActivity.GetClassTitleCallback callback;
	private String classTitle;
	private BufferedReader xmlReader;

	/**
	 * Only stores the request data; the request is sent from doInBackground after execute().
	 */
	public GetClassTitleTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected String doInBackground(
			MyClassHomeActivity.GetClassTitleCallback... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			GetClassTitleXmlHandler handler = new GetClassTitleXmlHandler();
			xr.setContentHandler(handler);
			// The handler gathers the title text from the parsed elements, so the title is read
			// only after parsing ends.
			xr.parse(new InputSource(xmlReader));
			classTitle = handler.getClassTitle();
			return classTitle;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any caught failure leads here, so the callback must handle a null title.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the main thread with the title or null.
		callback.onGetTitleDone(result);
	}

}
