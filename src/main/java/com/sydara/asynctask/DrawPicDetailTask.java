/*
 * Runs one request-and-parse round away from the main thread. doInBackground posts the values,
 * streams the reply through a SAX parser into DrawPicDetailXmlHandler and returns the handler's
 * model. AsyncTask then passes that model to onPostExecute on the main thread. The callback field
 * is set in doInBackground before onPostExecute reads it.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.draw.activity.DrawPicDetailActivity;
import com.sydara.model.DrawPicInfoModel;
import com.sydara.util.DrawPicDetailXmlHandler;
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
 * Fetches one picture's details from the URL, parses them with DrawPicDetailXmlHandler, and hands
 * the model to the activity's callback on the main thread.
 */
public class DrawPicDetailTask extends
		AsyncTask<DrawPicDetailActivity.GetDrawPicDetailCallback, Void, DrawPicInfoModel> {
	private String url;
	private List<NameValuePair> values;
	private DrawPicDetailActivity.GetDrawPicDetailCallback callback;
	private DrawPicInfoModel picInfo;
	private BufferedReader xmlReader;

	/**
	 * Only stores the URL and values; no request is sent until execute() starts doInBackground on
	 * a worker thread.
	 */
	public DrawPicDetailTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected DrawPicInfoModel doInBackground(
			DrawPicDetailActivity.GetDrawPicDetailCallback... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			DrawPicDetailXmlHandler handler = new DrawPicDetailXmlHandler();
			xr.setContentHandler(handler);
			// The handler fills its model as elements arrive, so the model is read only after
			// parse returns normally.
			xr.parse(new InputSource(xmlReader));
			picInfo = handler.getPicInfo();
			return picInfo;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Parser-setup, SAX and I/O failures all end here, so the callback gets null and has to
		// treat it as a failed load.
		return null;
	}

	@Override
	protected void onPostExecute(DrawPicInfoModel result) {
		callback.onGetDrawPicDone(result);
	}

}
