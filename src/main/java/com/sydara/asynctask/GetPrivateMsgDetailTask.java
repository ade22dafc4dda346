/*
 * Loads the PrivateMsgDetailModel entries of one conversation for MsgPrivateMsgContentActivity off
 * the main thread. doInBackground posts the stored URL and values with
 * HttpConnectionUtil.sendDataResource. It then feeds the reply reader to a SAX parser whose
 * content handler is a new PrivateMsgDetailXmlHandler, and returns getDetailList(). onPostExecute
 * runs on the main thread and forwards that value, or null, to onGetDetailDone.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.messages.activity.MsgPrivateMsgContentActivity;
import com.sydara.model.PrivateMsgDetailModel;
import com.sydara.util.HttpConnectionUtil;
import com.sydara.util.PrivateMsgDetailXmlHandler;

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
 * Fetches the messages of one private conversation from the URL, parses them with
 * PrivateMsgDetailXmlHandler, and hands the list to the activity's callback.
 */
public class GetPrivateMsgDetailTask
		extends
		AsyncTask<MsgPrivateMsgContentActivity.GetMsgDetailCallback, Void, List<PrivateMsgDetailModel>> {
	private List<NameValuePair> values;
	private String url;
	private MsgPrivateMsgContentActivity.GetMsgDetailCallback callback;
	private List<PrivateMsgDetailModel> detailList;
	private BufferedReader xmlReader;

	/**
	 * Nothing is sent here; the stored URL and values are first read in doInBackground once
	 * execute() is called.
	 */
	public GetPrivateMsgDetailTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<PrivateMsgDetailModel> doInBackground(
			MsgPrivateMsgContentActivity.GetMsgDetailCallback... params) {
		// Only the first execute() argument is used; calling execute() with none fails on this
		// index.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			PrivateMsgDetailXmlHandler handler = new PrivateMsgDetailXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			detailList = handler.getDetailList();
			return detailList;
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
	protected void onPostExecute(List<PrivateMsgDetailModel> result) {
		// Skipped when the task is cancelled, since AsyncTask then calls onCancelled.
		callback.onGetDetailDone(result);
	}

}
