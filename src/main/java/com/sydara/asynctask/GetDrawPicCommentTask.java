/*
 * Fetches the comments on a picture in the background and delivers them on the main thread.
 * doInBackground posts the values, parses the reply reader with DrawPicCommentXmlHandler through
 * SAX and returns the handler's list. AsyncTask passes that list to onPostExecute, which forwards
 * it to the callback captured from execute(). A caught failure sends null along the same path.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.draw.activity.DrawPicCommentActivity;
import com.sydara.model.DrawCommentModel;
import com.sydara.util.DrawPicCommentXmlHandler;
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
 * Fetches the comments on a picture from the URL, parses them with DrawPicCommentXmlHandler, and
 * delivers the list to the activity's callback.
 */
public class GetDrawPicCommentTask extends
		AsyncTask<DrawPicCommentActivity.GetCommentCallback, Void, List<DrawCommentModel>> {
	private String url;
	private List<NameValuePair> values;
	private DrawPicCommentActivity.GetCommentCallback callback;
	private List<DrawCommentModel> commentList;
	private BufferedReader xmlReader;

	/**
	 * Keeps the URL and values only; the network request runs later in doInBackground.
	 */
	public GetDrawPicCommentTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<DrawCommentModel> doInBackground(
			DrawPicCommentActivity.GetCommentCallback... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			DrawPicCommentXmlHandler handler = new DrawPicCommentXmlHandler();
			xr.setContentHandler(handler);
			// The handler collects comment rows as the SAX events arrive from the reply.
			xr.parse(new InputSource(xmlReader));
			// Taken only after parse returns normally, so a partly parsed reply never reaches the
			// callback.
			commentList = handler.getCommentList();
			return commentList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Every caught failure falls through to this null, which the callback has to treat as a
		// failed load.
		return null;
	}

	@Override
	protected void onPostExecute(List<DrawCommentModel> result) {
		callback.onGetDone(result);
	}

}
