/*
 * Fetches the list of NoticeModel entries for MsgNoticeActivity on a background thread. The URL
 * and form values kept by the constructor are posted via HttpConnectionUtil.sendDataResource. The
 * reply reader is parsed by SAX with a new GetNoticeXmlHandler, and its list is returned.
 * AsyncTask then calls onPostExecute on the main thread, which hands the result to
 * onGetNoticeDone.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.messages.activity.MsgNoticeActivity;
import com.sydara.model.NoticeModel;
import com.sydara.util.GetNoticeXmlHandler;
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
 * Fetches the user's notices from the URL, parses them with GetNoticeXmlHandler, and hands the
 * list to the activity's callback.
 */
public class GetNoticeTask extends
		AsyncTask<MsgNoticeActivity.NoticeInterface, Void, List<NoticeModel>> {
	private List<NameValuePair> values;
	private String url;
	private MsgNoticeActivity.NoticeInterface callback;
	private List<NoticeModel> noticeList;
	private BufferedReader xmlReader;

	public GetNoticeTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<NoticeModel> doInBackground(
			MsgNoticeActivity.NoticeInterface... params) {
		// Stored in a field so onPostExecute, which gets only the result, can reach it; execute()
		// must supply at least one callback.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			GetNoticeXmlHandler handler = new GetNoticeXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			// Assigned only after parse returns normally, so a partly parsed reply never reaches
			// the callback.
			noticeList = handler.getNoticeList();
			return noticeList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed request or parse reaches the callback as null.
		return null;
	}

	@Override
	protected void onPostExecute(List<NoticeModel> result) {
		callback.onGetNoticeDone(result);
	}

}
