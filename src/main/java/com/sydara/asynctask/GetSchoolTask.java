/*
 * Requests a list of schools. On a background thread it sends the stored values to the URL and
 * parses the XML reply with SchoolXmlHandler, which is built with the stored Context, then returns
 * the handler's list. onPostExecute passes that list, or null after a caught parser configuration,
 * XML or I/O exception, to the GetSchoolCallbackInterface given as the first execute argument.
 */
package com.sydara.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.sydara.m_interface.GetSchoolCallbackInterface;
import com.sydara.model.SchoolModel;
import com.sydara.util.HttpConnectionUtil;
import com.sydara.util.SchoolXmlHandler;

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

public class GetSchoolTask extends
		AsyncTask<GetSchoolCallbackInterface, Void, List<SchoolModel>> {
	private Context context;
	private List<NameValuePair> values;
	private String url;
	private GetSchoolCallbackInterface getSchoolCallback;
	private List<SchoolModel> schoolList;
	private BufferedReader xmlReader;

	/**
	 * The parameters are taken in the order context, values, url.
	 */
	public GetSchoolTask(Context context, List<NameValuePair> values, String url) {
		super();
		this.values = values;
		this.context = context;
		this.url = url;
	}

	@Override
	protected List<SchoolModel> doInBackground(
			GetSchoolCallbackInterface... params) {
		// Only the first callback argument is kept, and it is read back in onPostExecute.
		getSchoolCallback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);

		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			SchoolXmlHandler schoolXmlHandler = new SchoolXmlHandler(context);
			xr.setContentHandler(schoolXmlHandler);
			xr.parse(new InputSource(xmlReader));
			schoolList = schoolXmlHandler.getSchoolList();
			return schoolList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This line is reached only through a caught exception, so onGetSchoolDone receives null.
		return null;
	}

	@Override
	protected void onPostExecute(List<SchoolModel> result) {
		getSchoolCallback.onGetSchoolDone(result);
	}
}
