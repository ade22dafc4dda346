/*
 * Loads a list of FaqModel entries over HTTP on a background thread and reports it to a
 * GetFaqListCallbackInterface. The URL and values from the constructor are posted with
 * HttpConnectionUtil.sendDataResource. The reply reader is then fed to a SAX parser whose content
 * handler, a new GetFaqListXmlHandler per run, builds the list. The result reaches onGetListDone
 * on the main thread through onPostExecute.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.m_interface.GetFaqListCallbackInterface;
import com.sydara.model.FaqModel;
import com.sydara.util.GetFaqListXmlHandler;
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
 * Fetches a page of questions from the URL, parses them with GetFaqListXmlHandler, and delivers the
 * list to the callback.
 */
public class GetFaqListTask extends
		AsyncTask<GetFaqListCallbackInterface, Void, List<FaqModel>> {
	private String url;
	private List<NameValuePair> values;
	private GetFaqListCallbackInterface callback;
	private List<FaqModel> faqList;
	private BufferedReader xmlReader;

	public GetFaqListTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	/**
	 * execute() must be given at least one callback, since params[0] is read without a length
	 * check.
	 */
	@Override
	protected List<FaqModel> doInBackground(
			GetFaqListCallbackInterface... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			GetFaqListXmlHandler handler = new GetFaqListXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			faqList = handler.getFaqList();
			return faqList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after any of the three caught exceptions; the callback then receives null and
		// has to handle it.
		return null;
	}

	@Override
	protected void onPostExecute(List<FaqModel> result) {
		callback.onGetListDone(result);
	}

}
