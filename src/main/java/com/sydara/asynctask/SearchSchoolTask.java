/*
 * Work is split across AsyncTask's threads. doInBackground sends the form values through
 * HttpConnectionUtil.sendDataResource, parses the returned reader with a SAX parser whose content
 * handler is a new SearchSchoolHandler, and returns the handler's list. onPostExecute then gives
 * that list to the callback on the UI thread. Any parser or I/O exception is printed and turns
 * into a null result.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.model.SearchSchoolModel;
import com.sydara.register.activity.SearchSchoolActivity;
import com.sydara.util.HttpConnectionUtil;
import com.sydara.util.SearchSchoolHandler;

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
 * Searches schools by name with the given form values, parses the reply with
 * SearchSchoolHandler, and hands the list to the activity's callback.
 */
public class SearchSchoolTask extends
		AsyncTask<SearchSchoolActivity.SearchSchoolCallback, Void, List<SearchSchoolModel>> {
	private List<NameValuePair> values;
	private String url;
	private SearchSchoolActivity.SearchSchoolCallback callback;
	private List<SearchSchoolModel> schoolList;
	private BufferedReader xmlReader;

	public SearchSchoolTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<SearchSchoolModel> doInBackground(
			SearchSchoolActivity.SearchSchoolCallback... params) {
		// Only the first callback passed to execute is used; with none, this indexing throws.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			SearchSchoolHandler handler = new SearchSchoolHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			// Read after parse returns, when the handler has seen the whole reply.
			schoolList = handler.getSchoolList();
			return schoolList;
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
	protected void onPostExecute(List<SearchSchoolModel> result) {
		// Runs on the UI thread, so the callback may touch views directly.
		callback.onGetDone(result);
	}

}
