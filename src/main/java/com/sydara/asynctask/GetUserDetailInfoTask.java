/*
 * Loads one UserDetailInfo for MyInformationActivity on a background thread. doInBackground posts
 * the stored URL and values via HttpConnectionUtil.sendDataResource and parses the reply with a
 * new UserDetailInfoXmlHandler. It returns getUserInfo(), a single object rather than a list.
 * onPostExecute then runs on the main thread and gives that object, or null, to onGetInfoDone.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.main.activity.MyInformationActivity;
import com.sydara.model.UserDetailInfo;
import com.sydara.util.HttpConnectionUtil;
import com.sydara.util.UserDetailInfoXmlHandler;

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
 * Fetches a user's detailed profile from the URL, parses it with UserDetailInfoXmlHandler, and
 * hands it to the activity's callback.
 */
public class GetUserDetailInfoTask extends
		AsyncTask<MyInformationActivity.UserDetailInfoCallback, Void, UserDetailInfo> {
	private List<NameValuePair> values;
	private String url;
	private MyInformationActivity.UserDetailInfoCallback callback;
	private UserDetailInfo userInfo;
	private BufferedReader xmlReader;

	public GetUserDetailInfoTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected UserDetailInfo doInBackground(
			MyInformationActivity.UserDetailInfoCallback... params) {
		// Kept for onPostExecute, which receives only the result; execute() must pass at least one
		// callback.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			UserDetailInfoXmlHandler handler = new UserDetailInfoXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			userInfo = handler.getUserInfo();
			// Returned as the handler built it; this class checks none of its fields.
			return userInfo;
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
	protected void onPostExecute(UserDetailInfo result) {
		// Not reached if the task is cancelled; AsyncTask calls onCancelled instead.
		callback.onGetInfoDone(result);
	}

}
