/*
 * Uploading and reporting happen on separate threads. doInBackground sends the prepared multipart
 * entity through HttpConnectionUtil.postFile, parses the reply reader with a new
 * GetPicInfoXmlHandler and returns its PicInfoModel. onPostExecute hands that model to the
 * callback on the UI thread. The caller builds the entity and it is passed on unchanged.
 */
package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.funchat.activity.SendFunchatActivity;
import com.sydara.model.PicInfoModel;
import com.sydara.util.GetPicInfoXmlHandler;
import com.sydara.util.HttpConnectionUtil;

import java.io.BufferedReader;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.entity.mime.MultipartEntity;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Uploads a picture as a multipart post to the URL, parses the reply with GetPicInfoXmlHandler,
 * and hands the addresses of the stored picture to the callback.
 */
public class SendPicTask extends
		AsyncTask<SendFunchatActivity.GetPicInfoCallback, Void, PicInfoModel> {
	private String url;
	private MultipartEntity mpEntity;
	private SendFunchatActivity.GetPicInfoCallback callback;
	private PicInfoModel picInfo;
	private BufferedReader xmlReader;

	public SendPicTask(String url, MultipartEntity mpEntity) {
		super();
		this.url = url;
		this.mpEntity = mpEntity;
	}

	@Override
	protected PicInfoModel doInBackground(
			SendFunchatActivity.GetPicInfoCallback... params) {
		// Stored so that onPostExecute, which gets only the result, can reach the callback;
		// execute needs at least one argument.
		callback = params[0];
		xmlReader = HttpConnectionUtil.postFile(url, mpEntity);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			GetPicInfoXmlHandler handler = new GetPicInfoXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			// Taken only after the whole reply has been parsed; an exception on the way skips it
			// and the callback gets null.
			picInfo = handler.getPicInfo();
			return picInfo;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed upload or parse reaches the callback as null.
		return null;
	}

	@Override
	protected void onPostExecute(PicInfoModel result) {
		callback.onGetInfoDone(result);
	}

}
