/*
 * Fetches one post's comments on a worker thread and delivers them on the main thread.
 * doInBackground posts the values, streams the reply through a SAX parser with
 * GetCommentsListXmlHandler, and returns the list the handler built. onPostExecute gives that
 * list, or null after a caught failure, to the callback set in doInBackground. The posted values
 * select which post's comments come back.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.funchat.activity.FunChatCommentsActivity;
import com.sydara.model.CommentModel;
import com.sydara.util.GetCommentsListXmlHandler;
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
 * Fetches the comments of one post from the URL, parses them with GetCommentsListXmlHandler, and
 * delivers the list to the activity's callback.
 */
public class GetCommentListTask extends
		AsyncTask<FunChatCommentsActivity.GetCommentsListCallback, Void, List<CommentModel>> {
	private String url;
	private List<NameValuePair> values;
	private FunChatCommentsActivity.GetCommentsListCallback callback;
	private List<CommentModel> commentList;
	private BufferedReader xmlReader;

	public GetCommentListTask(String url, List<NameValuePair> values) {
		super();
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<CommentModel> doInBackground(
			FunChatCommentsActivity.GetCommentsListCallback... params) {
		// Only the first callback passed to execute() is kept and notified.
		callback = params[0];
		// The reply reader becomes the parser's input below.
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			GetCommentsListXmlHandler handler = new GetCommentsListXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			// Read from the handler once the parse has consumed the whole reply.
			commentList = handler.getCommentList();
			return commentList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Parser-setup, SAX and I/O failures are printed and end here, so the callback receives
		// null instead of a list.
		return null;
	}

	@Override
	protected void onPostExecute(List<CommentModel> result) {
		// Called on the main thread, so the activity can refresh its comment views directly.
		callback.onGetListDone(result);
	}

}
