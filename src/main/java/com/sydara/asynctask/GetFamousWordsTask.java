package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.famous.activity.FamousWordsActivity;
import com.sydara.util.GetFamousWordsHandler;
import com.sydara.util.HttpConnectionUtil;

import java.io.BufferedReader;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Fetches the ids of today's sayings from the URL, parses them with GetFamousWordsHandler, and
 * hands the comma-separated id string to the activity's callback.
 */
public class GetFamousWordsTask extends
		AsyncTask<FamousWordsActivity.GetWordsCallback, Void, String> {
	private String url;
	private FamousWordsActivity.GetWordsCallback callback;
	private String wordsIds;
	private BufferedReader xmlReader;

	/**
	 * The request is posted without form values.
	 */
	public GetFamousWordsTask(String url) {
		super();
		this.url = url;
	}

	@Override
	protected String doInBackground(FamousWordsActivity.GetWordsCallback... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		// The request is made here on the worker thread, because Android forbids network I/O on
		// the main thread.
		xmlReader = HttpConnectionUtil.sendDataResource(url, null);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			GetFamousWordsHandler handler = new GetFamousWordsHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			// The id string is read only after parse() returns, when the handler has seen the
			// whole reply.
			wordsIds = handler.getWordsIds();
			return wordsIds;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any parser-setup, SAX or I/O failure ends here, so the callback receives null.
		return null;
	}

	/**
	 * Runs on the main thread with the id string or null; cancelling the task routes to
	 * onCancelled and skips the callback.
	 */
	@Override
	protected void onPostExecute(String result) {
		callback.onGetDone(result);
	}

}
