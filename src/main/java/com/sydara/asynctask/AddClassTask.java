/*
 * Sends form values to a URL on a background thread and parses the XML reply with
 * AddClassXmlHandler through a SAX reader. The resulting AddClassInfoModel goes to the callback
 * given as the first execute argument. doInBackground stores the callback, and onPostExecute uses
 * it on the UI thread. Any parser setup, XML or I/O failure is printed and becomes a null result,
 * which the callback receives as is.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.sydara.m_interface.AddClassCallbackInterface;
import com.sydara.model.AddClassInfoModel;
import com.sydara.util.AddClassXmlHandler;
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

public class AddClassTask extends
		AsyncTask<AddClassCallbackInterface, Void, AddClassInfoModel> {
	private List<NameValuePair> values;
	private String url;
	private AddClassCallbackInterface addClassCallback;
	private AddClassInfoModel info;
	private BufferedReader xmlReader;

	public AddClassTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected AddClassInfoModel doInBackground(
			AddClassCallbackInterface... params) {
		// Only the first callback is kept. Calling execute with no arguments throws here, before
		// any request is sent.
		addClassCallback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			AddClassXmlHandler addClassXmlHandler = new AddClassXmlHandler();
			xr.setContentHandler(addClassXmlHandler);
			// The parse runs synchronously over the reply stream, so the handler's model is
			// complete once this returns.
			xr.parse(new InputSource(xmlReader));
			info = addClassXmlHandler.getAddClassInfo();
			Log.e("return info", "result code =" + info.getResultCode());
			return info;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("return null", "null");
		// This line is reached only after one of the caught exceptions. onPostExecute passes the
		// null on, so onAddClassDone must accept null.
		return null;
	}

	@Override
	protected void onPostExecute(AddClassInfoModel result) {
		addClassCallback.onAddClassDone(result);
	}

}
