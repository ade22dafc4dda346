package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.m_interface.AddSchoolCallbackInterface;
import com.sydara.model.AddSchoolInfoModel;
import com.sydara.util.AddSchoolXmlHandler;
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
 * Posts the new school's values to the URL, parses the reply with AddSchoolXmlHandler, and hands the
 * result code and school id to the callback passed to execute().
 */
public class AddSchoolTask extends
		AsyncTask<AddSchoolCallbackInterface, Void, AddSchoolInfoModel> {
	/**
	 * Set once in the constructor. An AsyncTask instance can be executed only once, so each
	 * request needs a new task.
	 */
	private String url;
	private List<NameValuePair> values;
	private AddSchoolCallbackInterface callback;
	private AddSchoolInfoModel info;
	private BufferedReader xmlReader;

	public AddSchoolTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	/**
	 * Runs on a worker thread, which keeps the network call and the parse off the main thread.
	 * execute() must be given at least one callback, or params[0] throws before any request is
	 * sent.
	 */
	@Override
	protected AddSchoolInfoModel doInBackground(
			AddSchoolCallbackInterface... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			AddSchoolXmlHandler handler = new AddSchoolXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			info = handler.getAddSchoolInfo();
			return info;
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
	protected void onPostExecute(AddSchoolInfoModel result) {
		// Runs on the main thread, so the callback may update views. After any failure it is still
		// called, with a null result.
		callback.onAddSchoolDone(result);
	}

}
