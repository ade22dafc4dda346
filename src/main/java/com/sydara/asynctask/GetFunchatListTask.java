/*
 * Pulls a page of FunchatModel items from the server on a background thread and delivers it to
 * FunChatWholeChatActivity's callback. The stored URL and form values go to
 * HttpConnectionUtil.sendDataResource. The reader it returns is parsed by SAX with a fresh
 * GetFunchatListXmlHandler, whose list becomes the task's result. onPostExecute, on the main
 * thread, forwards that result to onGetListDone.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.funchat.activity.FunChatWholeChatActivity;
import com.sydara.model.FunchatModel;
import com.sydara.util.GetFunchatListXmlHandler;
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
 * Fetches a page of fun-chat posts from the URL, parses them with GetFunchatListXmlHandler, and
 * delivers the list to the activity's callback.
 */
public class GetFunchatListTask extends
		AsyncTask<FunChatWholeChatActivity.GetFunchatListCallback, Void, List<FunchatModel>> {
	private String url;
	private List<NameValuePair> values;
	private FunChatWholeChatActivity.GetFunchatListCallback callback;
	/**
	 * Holds the same list that doInBackground returns; it stays null when the parse fails.
	 */
	private List<FunchatModel> funchatList;
	private BufferedReader xmlReader;

	public GetFunchatListTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<FunchatModel> doInBackground(
			FunChatWholeChatActivity.GetFunchatListCallback... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			GetFunchatListXmlHandler handler = new GetFunchatListXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			funchatList = handler.getFunchatList();
			return funchatList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only ParserConfigurationException, SAXException and IOException are caught; each is
		// printed and ends here with a null result.
		return null;
	}

	@Override
	protected void onPostExecute(List<FunchatModel> result) {
		callback.onGetListDone(result);
	}

}
