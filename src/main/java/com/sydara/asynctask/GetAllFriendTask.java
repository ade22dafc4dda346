/*
 * Loads a friend list for ChooseFriendActivity. On a background thread it sends the stored values
 * to the URL and runs a SAX parse of the reply with GetAllFriendsListXmlHandler, then returns that
 * handler's list. onPostExecute then hands the list, on the UI thread, to the GetAllFriendCallback
 * passed as the first execute argument. Parser configuration, XML and I/O errors are printed and
 * produce null instead of a list.
 */
package com.sydara.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.sydara.messages.activity.ChooseFriendActivity;
import com.sydara.model.FriendModel;
import com.sydara.util.GetAllFriendsListXmlHandler;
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

public class GetAllFriendTask extends
		AsyncTask<ChooseFriendActivity.GetAllFriendCallback, Void, List<FriendModel>> {
	private Context context;
	private List<NameValuePair> values;
	private String url;
	private ChooseFriendActivity.GetAllFriendCallback callback;
	private List<FriendModel> friendList;
	private BufferedReader xmlReader;

	public GetAllFriendTask(Context context, String url,
			List<NameValuePair> values) {
		super();
		this.context = context;
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<FriendModel> doInBackground(ChooseFriendActivity.GetAllFriendCallback... params) {
		// The callback is captured here and read later in onPostExecute, so execute must be given
		// at least one callback.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);

		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// The stored Context is used only to build the handler. The task itself never reads
			// it.
			GetAllFriendsListXmlHandler handler = new GetAllFriendsListXmlHandler(
					context);
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			friendList = handler.getFriendList();
			return friendList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null result tells onGetFriendsDone that the request or the parse failed.
		return null;
	}

	@Override
	protected void onPostExecute(List<FriendModel> result) {
		callback.onGetFriendsDone(result);
	}

}
