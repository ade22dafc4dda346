package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.model.ClassModel;
import com.sydara.myclass.activity.MyClassWholeClassActivity;
import com.sydara.util.GetClassListXmlHandler;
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
 * Fetches the user's own classes and the other classes from the URL, parses both lists with
 * GetClassListXmlHandler, and hands them to the activity's callback.
 */
public class GetClassListTask extends
		AsyncTask<MyClassWholeClassActivity.ClassListCallback, Void, List<ClassModel>> {
	private String url;
	private List<NameValuePair> values;
	private MyClassWholeClassActivity.ClassListCallback callback;
	/**
	 * Returned as the task's result and delivered as the callback's first argument.
	 */
	private List<ClassModel> myClassList;
	/**
	 * Delivered beside the task's result; stays null when the reply has no QTLoopQueryItem or
	 * the request fails.
	 */
	private List<ClassModel> otherClassList;
	private BufferedReader xmlReader;

	public GetClassListTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	/**
	 * Runs on a worker thread. execute() needs at least one callback, or params[0] throws before
	 * the request.
	 */
	@Override
	protected List<ClassModel> doInBackground(
			MyClassWholeClassActivity.ClassListCallback... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			GetClassListXmlHandler handler = new GetClassListXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			// Both lists come from one parse of one reply. The other list is kept in a field
			// because AsyncTask returns only one value.
			otherClassList = handler.getOtherClass();
			myClassList = handler.getMyClass();
			return myClassList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any parser-setup, SAX or I/O failure ends here, so the callback receives two null lists.
		return null;
	}

	@Override
	protected void onPostExecute(List<ClassModel> result) {
		// Runs on the main thread. The user's own classes come first, then the other classes from
		// the field set in doInBackground.
		callback.onGetClassListDone(result, otherClassList);
	}

}
