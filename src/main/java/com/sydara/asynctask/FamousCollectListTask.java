/*
 * Loads one list of collected sayings in the background and delivers it on the main thread.
 * doInBackground posts the values and feeds the reply reader to a SAX parser driving
 * FamousCollectListHandler. It returns the handler's list, which AsyncTask hands to onPostExecute
 * for the callback. The same path serves a paged load and a search, because only the posted values
 * differ.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.famous.activity.FamousCollectActivity;
import com.sydara.model.FamousCollectModel;
import com.sydara.util.FamousCollectListHandler;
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
 * Loads a page of collected sayings (or the ones matching a search) from the URL, parses them with
 * FamousCollectListHandler, and reports the list to the activity's callback.
 */
public class FamousCollectListTask extends
		AsyncTask<FamousCollectActivity.GetCollectCallback, Void, List<FamousCollectModel>> {
	private String url;
	private List<NameValuePair> values;
	private FamousCollectActivity.GetCollectCallback callback;
	private List<FamousCollectModel> collectList;
	private BufferedReader xmlReader;

	public FamousCollectListTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<FamousCollectModel> doInBackground(
			FamousCollectActivity.GetCollectCallback... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		// The posted values decide what is listed, for example a page request or a search term;
		// this task passes them through unchanged.
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			FamousCollectListHandler handler = new FamousCollectListHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			// Read after parse finishes; the list holds whatever rows the handler collected from
			// the reply.
			collectList = handler.getCollectList();
			return collectList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after any of the caught failures, so the callback receives null rather than a
		// partial list.
		return null;
	}

	@Override
	protected void onPostExecute(List<FamousCollectModel> result) {
		// Runs on the main thread, so the activity can update its views directly from the list or
		// the null.
		callback.onGetDone(result);
	}

}
