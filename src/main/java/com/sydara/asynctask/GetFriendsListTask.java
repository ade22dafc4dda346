/*
 * Loads the friends list shown by MyFriendsActivity. On a background thread it sends the stored
 * values to the URL and parses the XML reply with FriendsListXmlHandler, which is given the stored
 * Context, then returns the handler's list. On the UI thread, onPostExecute passes that list to
 * the GetFriendsListCallback supplied as the first execute argument. Parser configuration, XML and
 * I/O errors are printed and turn into a null result.
 */
package com.sydara.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.sydara.friends.activity.MyFriendsActivity;
import com.sydara.model.FriendsListModel;
import com.sydara.util.FriendsListXmlHandler;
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

public class GetFriendsListTask
		extends
		AsyncTask<MyFriendsActivity.GetFriendsListCallback, Void, List<FriendsListModel>> {

	private List<NameValuePair> values;
	private String url;
	private MyFriendsActivity.GetFriendsListCallback callback;
	private List<FriendsListModel> friendsList;
	private BufferedReader xmlReader;
	private Context context;

	public GetFriendsListTask(Context context, String url,
			List<NameValuePair> values) {
		super();
		this.context = context;
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<FriendsListModel> doInBackground(MyFriendsActivity.GetFriendsListCallback... params) {
		// execute needs at least one callback. It is captured here for use in onPostExecute.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			FriendsListXmlHandler handler = new FriendsListXmlHandler(context);
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			// The SAX parse is synchronous, so the list is complete before it is returned.
			friendsList = handler.getFriendsList();
			return friendsList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null here means failure, and onGetFriendsListDone receives it unchanged.
		return null;
	}

	@Override
	protected void onPostExecute(List<FriendsListModel> result) {
		callback.onGetFriendsListDone(result);
	}

}
