/*
 * Retrieves friends as FriendModel objects. On a background thread it sends the stored values to
 * the URL and parses the XML reply with FriendsXmlHandler, which is built with the stored Context.
 * onPostExecute then passes the list on the UI thread to the GetFriendCallbackInterface given as
 * the first execute argument. Parser configuration, XML and I/O exceptions are printed and logged,
 * and result in null.
 */
package com.sydara.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sydara.m_interface.GetFriendCallbackInterface;
import com.sydara.model.FriendModel;
import com.sydara.util.FriendsXmlHandler;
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

public class GetFriendTask extends
		AsyncTask<GetFriendCallbackInterface, Void, List<FriendModel>> {

	private List<NameValuePair> values;
	private String url;
	private GetFriendCallbackInterface getFriendCallback;
	private List<FriendModel> friendList;
	private BufferedReader xmlReader;
	private Context context;

	/**
	 * The parameter order here is values, url, context, which differs from the neighbouring tasks
	 * that take context or url first.
	 */
	public GetFriendTask(List<NameValuePair> values, String url, Context con) {
		this.values = values;
		this.url = url;
		this.context = con;
	}

	@Override
	protected List<FriendModel> doInBackground(
			GetFriendCallbackInterface... params) {
		// The callback must be supplied to execute; it is read back in onPostExecute.
		getFriendCallback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			FriendsXmlHandler friendXmlHandler = new FriendsXmlHandler(context);
			xr.setContentHandler(friendXmlHandler);
			xr.parse(new InputSource(xmlReader));
			friendList = friendXmlHandler.getFriendList();
			return friendList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This line is reached only after a caught exception, so the callback then receives null.
		Log.e("error", "return null");
		return null;
	}

	@Override
	protected void onPostExecute(List<FriendModel> result) {
		getFriendCallback.onGetFriendDone(result);
	}
}
