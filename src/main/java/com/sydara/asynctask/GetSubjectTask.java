/*
 * Fetches an XML document from a URL on a background thread and parses it with SAX into a list of
 * SubjectModel. The list is then handed to the callback given to execute(), back on the UI thread.
 * Optional name-value pairs from the constructor are sent along with the request. A parser or I/O
 * failure is printed and yields null, which the callback then receives in place of a list.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.m_interface.GetSubjectCallbackInteface;
import com.sydara.model.SubjectModel;
import com.sydara.util.HttpConnectionUtil;
import com.sydara.util.SubjectXmlHandler;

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

public class GetSubjectTask extends AsyncTask<GetSubjectCallbackInteface, Void, List<SubjectModel>> {
	private String url;
	private List<NameValuePair> values;
	private GetSubjectCallbackInteface getSubjectCallback;
	private BufferedReader xmlReader;
	private List<SubjectModel> subjectList;
	public GetSubjectTask(String url){
		this.url=url;
	}
	public GetSubjectTask(String url,List<NameValuePair> values){
		this.url=url;
		this.values=values;
	}
	@Override
	protected List<SubjectModel> doInBackground(GetSubjectCallbackInteface... params) {
		// execute() must be given at least one callback, and only the first is used.
		getSubjectCallback=params[0];
		xmlReader=HttpConnectionUtil.sendDataResource(url, values);
		
		SAXParserFactory spf=SAXParserFactory.newInstance();
		SAXParser sp;
		try {
			sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();
			subjectList=new ArrayList<SubjectModel>();
			// The handler fills the list passed in here, and the list read back after parsing is
			// whatever the handler reports.
			SubjectXmlHandler subjectXmlHandler=new SubjectXmlHandler(subjectList);
			xr.setContentHandler(subjectXmlHandler);
			xr.parse(new InputSource(xmlReader));
			subjectList=subjectXmlHandler.getSubjectList();
			return subjectList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Reached only after a caught exception, so onPostExecute hands null to the callback.
		return null;
	}
	@Override
	protected void onPostExecute(List<SubjectModel> result) {
		getSubjectCallback.onGetSubjectDone(result);
	}
}
