/*
 * Retrieves a list of FriendGroupModel over HTTP off the main thread and hands it to
 * SetFriendGroup's callback. doInBackground posts the stored URL and values via
 * HttpConnectionUtil.sendDataResource, runs a SAX parse of the reply with a new
 * GetFriendGroupXmlHandler, and returns getGroupList(). AsyncTask then calls onPostExecute on the
 * main thread, which passes that value on unchanged.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.main.activity.SetFriendGroup;
import com.sydara.model.FriendGroupModel;
import com.sydara.util.GetFriendGroupXmlHandler;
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
 * Fetches the user's friend groups from the URL, parses them with GetFriendGroupXmlHandler, and
 * delivers the list to the activity's callback.
 */
public class GetFriendGroupTask extends
		AsyncTask<SetFriendGroup.GetFriendGroupCallback, Void, List<FriendGroupModel>> {
	private String url;
	private List<NameValuePair> values;
	private SetFriendGroup.GetFriendGroupCallback callback;
	private List<FriendGroupModel> groupList;
	private BufferedReader xmlReader;

	/**
	 * The URL and values are only stored here; nothing is sent until execute() starts
	 * doInBackground.
	 */
	public GetFriendGroupTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<FriendGroupModel> doInBackground(
			SetFriendGroup.GetFriendGroupCallback... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			GetFriendGroupXmlHandler handler = new GetFriendGroupXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			groupList = handler.getGroupList();
			return groupList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any of the three handled exceptions is printed and lands here, so onGetGroupDone
		// receives null.
		return null;
	}

	@Override
	protected void onPostExecute(List<FriendGroupModel> result) {
		// Not called if the task is cancelled, as AsyncTask then calls onCancelled instead.
		callback.onGetGroupDone(result);
	}

}
