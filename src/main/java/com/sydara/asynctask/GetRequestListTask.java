package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.friends.activity.FriendsRequestActivity;
import com.sydara.model.FriendsRequestModel;
import com.sydara.util.FriendsRequestXmlHandler;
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
 * Fetches one page of friend requests from the URL, parses it with FriendsRequestXmlHandler, and
 * hands the row counter and the list to the activity's callback.
 */
public class GetRequestListTask
		extends
		AsyncTask<FriendsRequestActivity.GetFriendsRequestCallback, Void, List<FriendsRequestModel>> {
	private List<NameValuePair> values;
	private String url;
	private FriendsRequestActivity.GetFriendsRequestCallback callback;
	private List<FriendsRequestModel> requestList;
	/**
	 * The reply's row counter; stays null when the request or the parse fails.
	 */
	private String count;
	private BufferedReader xmlReader;

	public GetRequestListTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<FriendsRequestModel> doInBackground(
			FriendsRequestActivity.GetFriendsRequestCallback... params) {
		// Only params[0] is kept; execute() with no callback throws
		// ArrayIndexOutOfBoundsException.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			FriendsRequestXmlHandler handler = new FriendsRequestXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			// Both values are read after parse() returns, when the whole reply has been handled.
			requestList = handler.getRequestList();
			// The count travels in a field because onPostExecute receives only one result;
			// AsyncTask makes fields set here visible there.
			count = handler.getCount();
			return requestList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed request or parse reaches the callback as a null count and list.
		return null;
	}

	/**
	 * Main thread; count and result come from the same parse, and neither is delivered after
	 * cancel().
	 */
	@Override
	protected void onPostExecute(List<FriendsRequestModel> result) {
		callback.onGetRequestDone(count, result);
	}

}
