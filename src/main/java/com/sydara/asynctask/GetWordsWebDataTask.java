/*
 * The task runs in two steps on AsyncTask's threads. doInBackground posts the form values, feeds
 * the returned reader to a SAX parser driven by GetWordWebContentHandler, and returns the
 * handler's model. onPostExecute then passes that value to the callback on the UI thread. The
 * callback travels through a field that is set in the first step and read in the second.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.famous.activity.FamousWordsActivity;
import com.sydara.model.GetWordWebContentModel;
import com.sydara.util.GetWordWebContentHandler;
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
 * Fetches the page content of one famous saying from the URL, parses it with
 * GetWordWebContentHandler, and hands it to the activity's callback.
 */
public class GetWordsWebDataTask extends
		AsyncTask<FamousWordsActivity.GetWebContentCallback, Void, GetWordWebContentModel> {
	private List<NameValuePair> values;
	private String url;
	private FamousWordsActivity.GetWebContentCallback callback;
	private GetWordWebContentModel content;
	private BufferedReader xmlReader;

	public GetWordsWebDataTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected GetWordWebContentModel doInBackground(
			FamousWordsActivity.GetWebContentCallback... params) {
		// execute must be given at least one callback; only the first is kept, and onPostExecute
		// reads it from this field.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			GetWordWebContentHandler handler = new GetWordWebContentHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			// The handler builds the model while the parse runs, so it is read only after parse
			// returns.
			content = handler.getContent();
			return content;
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
	protected void onPostExecute(GetWordWebContentModel result) {
		callback.onGetDone(result);
	}

}
