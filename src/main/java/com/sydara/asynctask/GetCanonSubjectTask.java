/*
 * Requests subject data and turns the XML reply into a list of SubjectModel objects using
 * CanonSubjectXmlHandler. The parse runs on a background thread. The list, or null after a caught
 * exception, is then delivered through onGetSubjectDone on the UI thread. The
 * GetSubjectCallbackInteface comes from the first execute argument and is kept until
 * onPostExecute.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.m_interface.GetSubjectCallbackInteface;
import com.sydara.model.SubjectModel;
import com.sydara.util.CanonSubjectXmlHandler;
import com.sydara.util.HttpConnectionUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GetCanonSubjectTask extends
		AsyncTask<GetSubjectCallbackInteface, Void, List<SubjectModel>> {

	private List<NameValuePair> values;
	private String url;
	private GetSubjectCallbackInteface getSubjectCallback;
	private List<SubjectModel> subjectList;
	private BufferedReader xmlReader;

	/**
	 * With this constructor, values stays null and is passed unchanged to sendDataResource.
	 */
	public GetCanonSubjectTask(String url) {
		super();
		this.url = url;
	}

	public GetCanonSubjectTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<SubjectModel> doInBackground(
			GetSubjectCallbackInteface... params) {
		// At least one callback must be passed to execute; only the first is used.
		getSubjectCallback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);

		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// The handler is given a fresh empty list when it is built.
			subjectList = new ArrayList<SubjectModel>();
			CanonSubjectXmlHandler subjectXmlHandler = new CanonSubjectXmlHandler(
					subjectList);
			xr.setContentHandler(subjectXmlHandler);
			xr.parse(new InputSource(xmlReader));
			// The returned list is whatever getSubjectList reports after the parse finishes, which
			// replaces the reference created above.
			subjectList = subjectXmlHandler.getSubjectList();
			return subjectList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null signals failure to onGetSubjectDone.
		return null;
	}

	@Override
	protected void onPostExecute(List<SubjectModel> result) {
		getSubjectCallback.onGetSubjectDone(result);
	}

}
