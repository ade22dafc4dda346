package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.model.SearchClassModel;
import com.sydara.register.activity.SearchClassActivity;
import com.sydara.util.HttpConnectionUtil;
import com.sydara.util.SearchClassHandler;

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
 * Looks a class up on the server with the given form values, parses the reply with
 * SearchClassHandler, and hands the class found to the activity's callback.
 */
public class SearchClassTask extends
		AsyncTask<SearchClassActivity.GetSearchInfoCallback, Void, SearchClassModel> {
	private List<NameValuePair> values;
	private String url;
	private SearchClassActivity.GetSearchInfoCallback callback;
	private SearchClassModel classInfo;
	private BufferedReader xmlReader;

	public SearchClassTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected SearchClassModel doInBackground(
			SearchClassActivity.GetSearchInfoCallback... params) {
		// Only the first callback passed to execute is kept, so exactly one must be given.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Each run gets a new handler, so no class from an earlier search carries over.
			SearchClassHandler handler = new SearchClassHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			// Null when the reply holds no class.
			classInfo = handler.getClassInfo();
			return classInfo;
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
	protected void onPostExecute(SearchClassModel result) {
		// Runs on the UI thread. Null means either no class was found or the request failed, and
		// the callback cannot tell the two apart.
		callback.onGetDone(result);
	}

}
