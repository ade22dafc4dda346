package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.m_interface.GetClassCallbackInterface;
import com.sydara.model.ClassModel;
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
 * Posts the school and grade ids to the URL, parses the class rows with GetClassListXmlHandler, and
 * returns the list through the callback.
 */
public class GetClassTask extends
		AsyncTask<GetClassCallbackInterface, Void, List<ClassModel>> {
	private List<NameValuePair> values;
	private String url;
	private GetClassCallbackInterface callback;
	/**
	 * Written only on the worker thread and returned as the result. The task runs only once.
	 */
	private List<ClassModel> classList;
	private BufferedReader xmlReader;

	/**
	 * Parameters are ordered values, url, as the register screens pass them.
	 */
	public GetClassTask(List<NameValuePair> values, String url) {
		super();
		this.values = values;
		this.url = url;
	}

	/**
	 * Runs on a worker thread. execute() needs at least one callback, or params[0] throws before
	 * the school and grade ids are sent.
	 */
	@Override
	protected List<ClassModel> doInBackground(
			GetClassCallbackInterface... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Uses the same handler as the class list screen, with a new instance for each run.
			GetClassListXmlHandler handler = new GetClassListXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			// The reply lists the grade's classes as the handler's WDRowValue rows, so only that list
			// is read; it stays null when the reply has no WDLoopQueryItem.
			classList = handler.getMyClass();
			return classList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any parser-setup, SAX or I/O failure ends here, so the callback receives null.
		return null;
	}

	@Override
	protected void onPostExecute(List<ClassModel> result) {
		// Runs on the main thread. A null result means the request or the parse failed, or the
		// reply had no class rows.
		callback.onGetClassDone(result);
	}

}
