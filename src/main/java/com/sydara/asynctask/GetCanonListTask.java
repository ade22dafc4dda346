/*
 * Retrieves a list of CanonModel entries for CanonMianActivity. It sends the stored values to the
 * URL and parses the XML reply with GetCanonListXmlHandler, then returns the handler's list. The
 * GetCanonListCallBackInterface given as the first execute argument is captured in doInBackground
 * and called from onPostExecute on the UI thread. Configuration, XML and I/O exceptions are
 * printed rather than rethrown.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.sydara.canon.CanonMianActivity;
import com.sydara.model.CanonModel;
import com.sydara.util.GetCanonListXmlHandler;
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

public class GetCanonListTask extends
		AsyncTask<CanonMianActivity.GetCanonListCallBackInterface, Void, List<CanonModel>> {

	private String url;
	private List<NameValuePair> values;
	private CanonMianActivity.GetCanonListCallBackInterface[] params;
	private CanonMianActivity.GetCanonListCallBackInterface callback;
	private List<CanonModel> canonList;
	private BufferedReader xmlReader;

	public GetCanonListTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;

	}

	@Override
	protected List<CanonModel> doInBackground(
			CanonMianActivity.GetCanonListCallBackInterface... params) {
		// If execute is called without a callback, this line throws before the network call.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			GetCanonListXmlHandler canonXmlHandler = new GetCanonListXmlHandler();
			xr.setContentHandler(canonXmlHandler);
			// SAX parsing is synchronous, so getCanonList is read only after the whole reply has
			// been consumed.
			xr.parse(new InputSource(xmlReader));
			canonList = canonXmlHandler.getCanonList();
			// The log line reports the number of parsed entries under the label "result code".
			Log.e("return info", "result code =" + canonList.size());
			return canonList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The error path: any exception above leads to null being delivered to callback.callback.
		Log.e("return null", "null");
		return null;
	}

	@Override
	protected void onPostExecute(List<CanonModel> result) {
		// The callback receives the very list returned from doInBackground, with no copy or
		// filtering.
		callback.callback(result);
	}

}
