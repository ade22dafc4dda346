/*
 * Fetches the birthday list in the background and hands it to the main thread. doInBackground
 * sends the values, parses the reply reader with GetBirthInfoXmlHandler through SAX and returns
 * the handler's list. onPostExecute passes the result, or null after a failure, to the callback
 * captured from execute(). The handler is made inside doInBackground, so each run parses into its
 * own lists.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.messages.activity.MsgBirthInfoActivity;
import com.sydara.model.BirthInfoModel;
import com.sydara.util.GetBirthInfoXmlHandler;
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
 * Fetches the friends' birthday list from the URL, parses it with GetBirthInfoXmlHandler, and
 * delivers it to the activity's callback on the main thread.
 */
public class GetBirthInfoTask extends
		AsyncTask<MsgBirthInfoActivity.GetBirthInfoCallback, Void, List<BirthInfoModel>> {
	private String url;
	private List<NameValuePair> values;
	private MsgBirthInfoActivity.GetBirthInfoCallback callback;
	private List<BirthInfoModel> birthInfoList;
	private BufferedReader xmlReader;

	public GetBirthInfoTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<BirthInfoModel> doInBackground(
			MsgBirthInfoActivity.GetBirthInfoCallback... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		// The reply comes back as a reader; the parser below consumes it as the XML input source.
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			GetBirthInfoXmlHandler handler = new GetBirthInfoXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			// The list is taken from the handler only after the whole document has been parsed.
			birthInfoList = handler.getBirthInfoList();
			return birthInfoList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The three failure branches only print the stack trace and fall through here, so the
		// callback sees null instead of an exception.
		return null;
	}

	@Override
	protected void onPostExecute(List<BirthInfoModel> result) {
		// Called on the main thread with the value doInBackground returned.
		callback.onGetBirthInfoDone(result);
	}

}
