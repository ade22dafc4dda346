/*
 * Loads one page of MessageModel entries for LeaveMessageActivity without blocking the UI.
 * doInBackground runs on a worker thread. It posts the stored URL and values through
 * HttpConnectionUtil.sendDataResource, parses the reply with a new MessageHandler, and returns
 * getMessageList(). onPostExecute runs on the main thread and passes that list, or null, to
 * onGetMsgDone.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.main.activity.LeaveMessageActivity;
import com.sydara.model.MessageModel;
import com.sydara.util.HttpConnectionUtil;
import com.sydara.util.MessageHandler;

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
 * Fetches one page of a user's leave messages from the URL, parses the XML with MessageHandler,
 * and hands the list to the activity's callback.
 */
public class GetMsgListTask extends
		AsyncTask<LeaveMessageActivity.GetMsgListCallback, Void, List<MessageModel>> {
	private List<NameValuePair> values;
	private String url;
	private LeaveMessageActivity.GetMsgListCallback callback;
	/**
	 * Same reference that doInBackground returns; null until a parse completes.
	 */
	private List<MessageModel> msgList;
	private BufferedReader xmlReader;

	public GetMsgListTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<MessageModel> doInBackground(
			LeaveMessageActivity.GetMsgListCallback... params) {
		// Only the first callback given to execute() is kept, and execute() needs at least one,
		// since params[0] is read unchecked.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			MessageHandler handler = new MessageHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			msgList = handler.getMessageList();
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
	protected void onPostExecute(List<MessageModel> result) {
		// Runs on the main thread after doInBackground returns, and not at all if the task was
		// cancelled.
		callback.onGetMsgDone(result);
	}

}
