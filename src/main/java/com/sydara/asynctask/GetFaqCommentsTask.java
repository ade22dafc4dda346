/*
 * Downloads the comments for an FAQ entry. On a background thread it sends the stored values to
 * the URL and parses the XML reply with GetFaqCommentsListXmlHandler, which receives the stored
 * Context. It returns the handler's comment list. onPostExecute is declared before doInBackground
 * but runs after it on the UI thread, and it hands the list, or null after a caught exception, to
 * the GetFaqCommentsCallback from the first execute argument.
 */
package com.sydara.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.sydara.faq.activity.FaqCommentListActivity;
import com.sydara.model.FaqCommentModle;
import com.sydara.util.GetFaqCommentsListXmlHandler;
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

public class GetFaqCommentsTask extends
		AsyncTask<FaqCommentListActivity.GetFaqCommentsCallback, Void, List<FaqCommentModle>> {
	private Context context;
	private List<NameValuePair> values;
	private String url;
	private FaqCommentListActivity.GetFaqCommentsCallback callback;
	private List<FaqCommentModle> commentList;
	private BufferedReader xmlReader;

	public GetFaqCommentsTask(Context context, String url,
			List<NameValuePair> values) {
		super();
		this.context = context;
		this.url = url;
		this.values = values;
	}

	@Override
	protected void onPostExecute(List<FaqCommentModle> result) {
		// The callback was set in doInBackground, so it is always assigned by the time this runs.
		callback.onGetCommentsDone(result);
	}

	@Override
	protected List<FaqCommentModle> doInBackground(FaqCommentListActivity.GetFaqCommentsCallback... params) {
		// Only the first callback argument is kept. An empty argument list throws here.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);

		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			GetFaqCommentsListXmlHandler handler = new GetFaqCommentsListXmlHandler(
					context);
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			// The parse has finished by this point, so the handler's list holds every comment in
			// the reply.
			commentList = handler.getCommentList();
			return commentList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
