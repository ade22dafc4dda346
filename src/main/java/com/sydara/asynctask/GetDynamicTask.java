/*
 * Runs one post-and-parse round for a list of DynamicModel items off the main thread.
 * doInBackground runs on a worker thread. It posts the stored URL and form values via
 * HttpConnectionUtil.sendDataResource, feeds the returned reader to a SAX parser driven by
 * DynamicXmlHandler, and returns the handler's list. onPostExecute then runs on the main thread
 * and passes that result, possibly null, to the callback given to execute().
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.main.activity.MyDynamicActivity;
import com.sydara.model.DynamicModel;
import com.sydara.util.DynamicXmlHandler;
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
 * Fetches a page of dynamics from the URL, parses them with DynamicXmlHandler, and delivers the list
 * to the callback on the main thread.
 */
public class GetDynamicTask extends
		AsyncTask<MyDynamicActivity.MyDynamicInterface, Void, List<DynamicModel>> {
	private String url;
	private List<NameValuePair> values;
	/**
	 * Set in doInBackground and read in onPostExecute, because onPostExecute receives only the
	 * result, not the execute() arguments.
	 */
	private MyDynamicActivity.MyDynamicInterface callback;
	private List<DynamicModel> dynamicList;
	private BufferedReader xmlReader;

	public GetDynamicTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<DynamicModel> doInBackground(
			MyDynamicActivity.MyDynamicInterface... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			DynamicXmlHandler handler = new DynamicXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			dynamicList = handler.getDynamicList();
			return dynamicList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Each of the three caught exceptions is printed and falls through here, so the callback
		// sees null rather than a partly built list.
		return null;
	}

	@Override
	protected void onPostExecute(List<DynamicModel> result) {
		callback.onGetDynamicDone(result);
	}

}
