package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.main.activity.VisitorActivity;
import com.sydara.model.VisitorModel;
import com.sydara.util.HttpConnectionUtil;
import com.sydara.util.VisitorXmlHandler;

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
 * Fetches one page of a user's recent visitors from the URL, parses it with VisitorXmlHandler,
 * and hands the row counter and the list to the activity's callback.
 */
public class GetVisitorTask extends
		AsyncTask<VisitorActivity.GetVisitorCallback, Void, List<VisitorModel>> {
	private List<NameValuePair> values;
	private String url;
	private VisitorActivity.GetVisitorCallback callback;
	private List<VisitorModel> visitorList;
	/**
	 * The reply's row counter; stays null when the request or the parse fails.
	 */
	private String count;
	private BufferedReader xmlReader;

	public GetVisitorTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<VisitorModel> doInBackground(
			VisitorActivity.GetVisitorCallback... params) {
		// Only the first callback passed to execute is kept, so exactly one must be given.
		// onPostExecute calls it on the UI thread.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			VisitorXmlHandler handler = new VisitorXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			visitorList = handler.getVisitorList();
			// count is set only after a full parse, so it always comes from the same reply as the
			// list.
			count = handler.getCount();
			return visitorList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed request or parse reaches the callback as a null count and list.
		return null;
	}

	@Override
	protected void onPostExecute(List<VisitorModel> result) {
		// count goes along even when result is null. On failure both stay null together.
		callback.onGedVisitorDone(count, result);
	}

}
