package com.sydara.asynctask;

import android.os.AsyncTask;

import com.sydara.m_interface.LoginCallbackInterface;
import com.sydara.model.LoginInfoModel;
import com.sydara.util.HttpConnectionUtil;
import com.sydara.util.LoginXmlHandler;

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
 * Signs in with the given form values on a fresh HTTP client (HttpConnectionUtil.loginRequest),
 * parses the reply with LoginXmlHandler, which fills LoginInfoModel's static fields, and hands
 * the model to the callback.
 */
public class LoginTask extends
		AsyncTask<LoginCallbackInterface, Void, LoginInfoModel> {
	private List<NameValuePair> values;
	private String url;
	private LoginCallbackInterface loginCallback;
	private LoginInfoModel loginInfo;
	private BufferedReader xmlReader;

	/**
	 * The values come before the url, as in LoginQQTask.
	 */
	public LoginTask(List<NameValuePair> values, String url) {
		super();
		this.values = values;
		this.url = url;
	}

	@Override
	protected LoginInfoModel doInBackground(LoginCallbackInterface... params) {
		// Only the first callback passed to execute is kept. It runs on the UI thread from
		// onPostExecute.
		loginCallback = params[0];
		// The callers take an empty result code for a failed request, so the code of an earlier
		// login is cleared first.
		LoginInfoModel.setResultCode(null);
		// This must come after the reset above. A failed request or parse then leaves the result
		// code null rather than the code of an earlier login.
		xmlReader = HttpConnectionUtil.loginRequest(url, values);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			LoginXmlHandler loginXmlHandler = new LoginXmlHandler();
			xr.setContentHandler(loginXmlHandler);
			xr.parse(new InputSource(xmlReader));
			loginInfo = loginXmlHandler.getLoginInfoModel();
			return loginInfo;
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
	protected void onPostExecute(LoginInfoModel result) {
		// Called with null on failure. Only the result code is cleared by this task, so
		// LoginInfoModel's other static fields may still hold values from an earlier login.
		loginCallback.onLoginRequestRespond(result);
	}

}
