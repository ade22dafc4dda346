/*
 * Fetches one page of PrivateMsgModel conversations for MsgPrivateMsgActivity in the background.
 * The URL and values from the constructor go to HttpConnectionUtil.sendDataResource. A new
 * GetPrivateMsgListXmlHandler receives the SAX events of the reply, and its list becomes the
 * task's result. AsyncTask delivers that result to onPostExecute on the main thread, which passes
 * it to onGetMsgListDone.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.messages.activity.MsgPrivateMsgActivity;
import com.sydara.model.PrivateMsgModel;
import com.sydara.util.GetPrivateMsgListXmlHandler;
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
 * Fetches one page of the user's private conversations from the URL, parses it with
 * GetPrivateMsgListXmlHandler, and hands the list to the activity's callback.
 */
public class GetPrivateMsgListTask
		extends
		AsyncTask<MsgPrivateMsgActivity.GetPrivateMsgListCallback, Void, List<PrivateMsgModel>> {
	private List<NameValuePair> values;
	private String url;
	/**
	 * Filled in doInBackground and used in onPostExecute, since only the result is passed between
	 * the two.
	 */
	private MsgPrivateMsgActivity.GetPrivateMsgListCallback callback;
	private List<PrivateMsgModel> msgList;
	private BufferedReader xmlReader;

	public GetPrivateMsgListTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<PrivateMsgModel> doInBackground(
			MsgPrivateMsgActivity.GetPrivateMsgListCallback... params) {
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// A new handler is made for each run, so its list starts empty every time.
			GetPrivateMsgListXmlHandler handler = new GetPrivateMsgListXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			msgList = handler.getMsgList();
			// Reached only when parse returns normally; an exception mid-parse drops what the
			// handler collected.
			return msgList;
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
	protected void onPostExecute(List<PrivateMsgModel> result) {
		callback.onGetMsgListDone(result);
	}

}
