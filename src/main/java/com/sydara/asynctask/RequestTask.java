package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.m_interface.RequestInterface;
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
 * Posts the form values to the URL and hands the callback the "statu" attribute of the reply's
 * element named by tagName (e.g. R_MSENT, as R_MBC in the add-class reply); null when the request
 * fails or the element is missing.
 */
public class RequestTask extends AsyncTask<RequestInterface, Void, String> {
	private List<NameValuePair> values;
	private String url;
	/**
	 * Name of the reply element that carries the result.
	 */
	private String tagName;
	private RequestInterface callback;
	private String result;
	private BufferedReader xmlReader;

	public RequestTask(String url, String tagName, List<NameValuePair> values) {
		super();
		this.url = url;
		this.tagName = tagName;
		this.values = values;
	}

	@Override
	protected String doInBackground(RequestInterface... params) {
		// Only the first callback passed to execute is kept. onPostExecute calls it on the UI
		// thread.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes) throws SAXException {
					// Elements are matched by localName against tagName. If several elements carry
					// the name, the last one's "statu" wins, and a matching element without the
					// attribute sets the result back to null.
					if (localName.equals(tagName)) {
						result = attributes.getValue("statu");
					}
				}
			});
			xr.parse(new InputSource(xmlReader));
			// result is a field written from the handler. It stays null when no element matched,
			// and the callback cannot tell that apart from a failed request.
			return result;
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
	protected void onPostExecute(String result) {
		callback.onResponse(result);
	}

}
