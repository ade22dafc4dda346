package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.SydaraAppActivity;
import com.sydara.model.UpdateInfoModel;
import com.sydara.util.HttpConnectionUtil;
import com.sydara.util.HttpIPAddress;
import com.sydara.util.UpdateInfoXmlHandler;

import java.io.BufferedReader;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Downloads the update description (HttpIPAddress.UPDATE_VERSION on the server host) with a GET,
 * parses it with UpdateInfoXmlHandler, and hands the newest version's details to the callback.
 */
public class UpdateTask extends
		AsyncTask<SydaraAppActivity.GetUpdateInfoCallback, Void, UpdateInfoModel> {
	/**
	 * There is no constructor because the address is fixed, so execute needs only the callback.
	 */
	private SydaraAppActivity.GetUpdateInfoCallback callback;
	private UpdateInfoModel updateInfo;
	private BufferedReader xmlReader;

	@Override
	protected UpdateInfoModel doInBackground(
			SydaraAppActivity.GetUpdateInfoCallback... params) {
		callback = params[0];
		// The full address is built here as the server host followed by the update path.
		xmlReader = HttpConnectionUtil.sendDataResourceAddHostByGet(HttpIPAddress.IP_HOST
				+ HttpIPAddress.UPDATE_VERSION);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			UpdateInfoXmlHandler handler = new UpdateInfoXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(xmlReader));
			// Null when the reply has no android element.
			updateInfo = handler.getUpdateInfo();
			return updateInfo;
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
	protected void onPostExecute(UpdateInfoModel result) {
		// Runs on the UI thread. Null means either a failed request or a reply with no android
		// element.
		callback.onGetInfoDone(result);
	}

}
