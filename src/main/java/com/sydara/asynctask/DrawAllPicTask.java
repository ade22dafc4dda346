package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.draw.activity.DrawAllPicsActivity;
import com.sydara.model.DrawAllPicModel;
import com.sydara.util.DrawAllPicXmlHandler;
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
 * Posts the paging or filter values to the URL, parses the picture rows with DrawAllPicXmlHandler,
 * and hands the row count together with the list to the callback on the main thread.
 */
public class DrawAllPicTask extends
		AsyncTask<DrawAllPicsActivity.GetAllPicListCallback, Void, List<DrawAllPicModel>> {
	private String url;
	private List<NameValuePair> values;
	private DrawAllPicsActivity.GetAllPicListCallback callback;
	/**
	 * Results are kept in fields because AsyncTask returns only one value. onPostExecute pairs the
	 * count field with the returned list.
	 */
	private List<DrawAllPicModel> picList;
	/**
	 * The reply's LoopRowValueCounter; stays null when the request or the parse fails.
	 */
	private String count;
	private BufferedReader xmlReader;

	public DrawAllPicTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	/**
	 * Runs on a worker thread. execute() needs at least one callback, or params[0] throws before
	 * any request.
	 */
	@Override
	protected List<DrawAllPicModel> doInBackground(
			DrawAllPicsActivity.GetAllPicListCallback... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			DrawAllPicXmlHandler handler = new DrawAllPicXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			// Both values are read from the same handler after the whole reply is parsed, so the
			// count and the list describe one reply.
			count = handler.getCount();
			picList = handler.getAllPicList();
			return picList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any parser-setup, SAX or I/O failure ends here, so the callback receives a null count
		// and a null list.
		return null;
	}

	@Override
	protected void onPostExecute(List<DrawAllPicModel> result) {
		// Runs on the main thread. AsyncTask makes the count written in doInBackground visible
		// here without extra locking.
		callback.onGetListDone(count, result);
	}

}
