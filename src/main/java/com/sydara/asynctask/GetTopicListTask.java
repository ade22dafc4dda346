package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.funchat.activity.SendFunchatActivity;
import com.sydara.model.TopicModel;
import com.sydara.util.GetTopicListXmlHandler;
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
 * Fetches the funchat topics from the URL, parses them with GetTopicListXmlHandler, and hands the
 * list to the callback.
 */
public class GetTopicListTask extends
		AsyncTask<SendFunchatActivity.GetTopicListCallback, Void, List<TopicModel>> {
	private List<NameValuePair> values;
	private String url;
	private SendFunchatActivity.GetTopicListCallback callback;
	private List<TopicModel> topicList;
	private BufferedReader xmlReader;

	/**
	 * The values may be null, and are then passed on as null to sendDataResource.
	 */
	public GetTopicListTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<TopicModel> doInBackground(
			SendFunchatActivity.GetTopicListCallback... params) {
		// Only the first callback is used; execute() with none throws
		// ArrayIndexOutOfBoundsException.
		callback = params[0];
		// Network I/O belongs here, because Android forbids it on the main thread.
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			GetTopicListXmlHandler handler = new GetTopicListXmlHandler();
			// Attach the handler before parse(); the synchronous parse() has finished the reply
			// when getTopicList() is read.
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			topicList = handler.getTopicList();
			return topicList;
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

	/**
	 * Only the three checked exceptions give null; any other exception in doInBackground, or
	 * cancel(), skips this method.
	 */
	@Override
	protected void onPostExecute(List<TopicModel> result) {
		callback.onGetListDone(result);
	}

}
