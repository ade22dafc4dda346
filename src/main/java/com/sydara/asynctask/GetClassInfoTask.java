/*
 * Fetches a class's details on a worker thread and delivers the parsed model on the main thread.
 * doInBackground posts the values, runs a SAX parse of the reply with ClassInfoXmlHandler and
 * returns that handler's model. AsyncTask passes the model to onPostExecute, which forwards it to
 * the callback stored during doInBackground. A failed request or parse delivers null through the
 * same route.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.model.GetClassInfoModel;
import com.sydara.myclass.activity.MyClassInfoActivity;
import com.sydara.util.ClassInfoXmlHandler;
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
 * Fetches a class's details from the URL, parses them with ClassInfoXmlHandler, and hands the model
 * to the activity's callback.
 */
public class GetClassInfoTask extends
		AsyncTask<MyClassInfoActivity.GetClassInfoCallback, Void, GetClassInfoModel> {
	private String url;
	private List<NameValuePair> values;
	private MyClassInfoActivity.GetClassInfoCallback callback;
	private GetClassInfoModel classInfo;
	private BufferedReader xmlReader;

	/**
	 * Keeps the URL and values for doInBackground; building the task does no network work.
	 */
	public GetClassInfoTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected GetClassInfoModel doInBackground(
			MyClassInfoActivity.GetClassInfoCallback... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			ClassInfoXmlHandler handler = new ClassInfoXmlHandler();
			xr.setContentHandler(handler);
			// ClassInfoXmlHandler receives the SAX events and builds the model while the document
			// is read.
			xr.parse(new InputSource(xmlReader));
			// Taken only when parse completes without an exception.
			classInfo = handler.getInfoModel();
			return classInfo;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Parser-configuration, SAX and I/O errors all arrive here, so the callback gets null.
		return null;
	}

	@Override
	protected void onPostExecute(GetClassInfoModel result) {
		callback.onGetInfoDone(result);
	}

}
