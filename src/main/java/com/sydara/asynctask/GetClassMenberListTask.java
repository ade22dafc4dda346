/*
 * Fetches the members of a class for MyClassMenberActivity. On a background thread it sends the
 * stored values to the URL and parses the XML reply with ClassMenberXmlHandler, which is built
 * with the stored Context. On the UI thread, the member list goes to the GetClassMenberCallback
 * given as the first execute argument. Parser configuration, XML and I/O failures are printed and
 * leave the result null.
 */
package com.sydara.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.sydara.model.ClassMenberModel;
import com.sydara.myclass.activity.MyClassMenberActivity;
import com.sydara.util.ClassMenberXmlHandler;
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

public class GetClassMenberListTask
		extends
		AsyncTask<MyClassMenberActivity.GetClassMenberCallback, Void, List<ClassMenberModel>> {

	private List<NameValuePair> values;
	private String url;
	private MyClassMenberActivity.GetClassMenberCallback callback;
	private List<ClassMenberModel> menberList;
	private BufferedReader xmlReader;
	private Context context;

	public GetClassMenberListTask(Context context, String url,
			List<NameValuePair> values) {
		super();
		this.context = context;
		this.url = url;
		this.values = values;
	}

	@Override
	protected List<ClassMenberModel> doInBackground(MyClassMenberActivity.GetClassMenberCallback... params) {
		// The callback is captured before the request, so execute must be given at least one
		// argument.
		callback = params[0];
		xmlReader = HttpConnectionUtil.sendDataResource(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			ClassMenberXmlHandler handler = new ClassMenberXmlHandler(context);
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			// The list is kept in a field as well as returned, and onPostExecute reads the field.
			menberList = handler.getMenberList();
			return menberList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<ClassMenberModel> result) {
		// This passes the field rather than result. Both refer to the same list, because the field
		// is set only on the success path that returns it, and otherwise it stays null just like
		// result.
		callback.onGetMenberListDone(menberList);
	}

}
