/*
 * Runs one post-and-parse round for a list of FamousRecreateModel entries without blocking the UI.
 * doInBackground runs on a worker thread. It posts the stored URL and form values through
 * HttpConnectionUtil.sendDataResource, parses the returned reader with a fresh
 * RecreateListHandler, and returns its list. onPostExecute runs on the main thread and forwards
 * that result, null on failure, to onGetDone of the callback passed to execute().
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.famous.activity.FamousRecreateActivity;
import com.sydara.model.FamousRecreateModel;
import com.sydara.util.HttpConnectionUtil;
import com.sydara.util.RecreateListHandler;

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
 * Fetches a page of recreations of one saying from the URL, parses them with RecreateListHandler,
 * and delivers the list to the activity's callback.
 */
public class GetFamousRecreateList extends
		AsyncTask<FamousRecreateActivity.GetRecreateCallback, Void, List<FamousRecreateModel>> {
	private String url;
	private List<NameValuePair> values;
	/**
	 * Kept as a field because the callback arrives in doInBackground but is used in onPostExecute.
	 */
	private FamousRecreateActivity.GetRecreateCallback callback;
	private List<FamousRecreateModel> createList;
	private BufferedReader xmlReader;

	public GetFamousRecreateList(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<FamousRecreateModel> doInBackground(
			FamousRecreateActivity.GetRecreateCallback... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			RecreateListHandler handler = new RecreateListHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			// Read only after parse returns normally; if parsing throws, entries the handler
			// already collected are dropped and null is returned instead.
			createList = handler.getCreateList();
			return createList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<FamousRecreateModel> result) {
		callback.onGetDone(result);
	}

}
