package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.famous.activity.FamousGameLevelActivity;
import com.sydara.model.FamousGameStateModel;
import com.sydara.util.HttpConnectionUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fetches the player's progress in the sayings game from the URL, reads the grade and pass
 * elements of the reply, and hands them to the callback as a FamousGameStateModel.
 */
public class FamousGameStateTask extends
		AsyncTask<FamousGameLevelActivity.GetStateCallback, Void, FamousGameStateModel> {
	private String url;
	private List<NameValuePair> values;
	private FamousGameLevelActivity.GetStateCallback callback;
	private FamousGameStateModel state;
	private BufferedReader xmlReader;

	/**
	 * values may be null, and then the request is posted without form values.
	 */
	public FamousGameStateTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	/**
	 * Runs on a worker thread. execute() needs at least one callback, or params[0] throws before
	 * the request.
	 */
	@Override
	protected FamousGameStateModel doInBackground(
			FamousGameLevelActivity.GetStateCallback... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// A fresh model for each run, so values from another reply never carry over. The
			// handler below fills it.
			state = new FamousGameStateModel();
			xr.setContentHandler(new DefaultHandler() {
				// Starts empty rather than null, so the equals checks in characters work before
				// the first element arrives.
				private String tagName = "";

				@Override
				public void characters(char[] ch, int start, int length)
						throws SAXException {
					// SAX may deliver an element's text in several calls. Each call replaces the
					// stored value with that chunk.
					String tem = new String(ch, start, length);
					if (tagName.equals("grade")) {
						state.setGrade(tem.trim());
					} else if (tagName.equals("pass")) {
						state.setPass(tem.trim());
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName)
						throws SAXException {
					// Cleared so whitespace after a closing tag does not replace a value.
					tagName = "";
				}

				@Override
				public void startElement(String uri, String localName, String qName,
						Attributes attributes) throws SAXException {
					// Only the element name decides where text goes; attributes are ignored.
					tagName = localName;
				}
			});
			xr.parse(new InputSource(xmlReader));
			// The screens parse both values as numbers, so a reply without either one is
			// reported like a failed request.
			if (state.getGrade() != null && state.getPass() != null) {
				return state;
			}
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

	@Override
	protected void onPostExecute(FamousGameStateModel result) {
		// Runs on the main thread. result is null when grade or pass is missing, as well as after
		// a failure.
		callback.onGetDone(result);
	}

}
