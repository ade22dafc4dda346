/*
 * SAX handler that fills one UserSummaryModel, created in startDocument and returned by
 * getUserSummary. startElement records the current tag, characters copies the text of known tags
 * into the model, and endElement clears the tag so whitespace between elements is ignored. memo
 * chunks are joined in a buffer reset at each memo start; other tags keep only their last chunk.
 */
package com.sydara.util;

import com.sydara.model.LoginInfoModel;
import com.sydara.model.UserSummaryModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserSummaryXmlHandler extends DefaultHandler {
	private UserSummaryModel userSummary;
	private String tagName;
	private StringBuilder signText = new StringBuilder();

	public UserSummaryModel getUserSummary() {
		return userSummary;
	}

	public void setUserSummary(UserSummaryModel userSummary) {
		this.userSummary = userSummary;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tem = new String(ch, start, length);
		if (tagName.equals("uid")) {
			userSummary.setUserId(tem);
		} else if (tagName.equals("name")) {
			userSummary.setUserName(tem);
		} else if (tagName.equals("pic")) {
			userSummary.setPic(tem);
		} else if (tagName.equals("level")) {
			userSummary.setLevel(tem);
		} else if (tagName.equals("cid")) {
			userSummary.setClassId(tem);
		} else if (tagName.equals("memo")) {
			signText.append(tem);
			userSummary.setSignature(signText.toString());
		} else if (tagName.equals("title")) {
			userSummary.setSchool(tem);
		} else if(tagName.equals("count")){
			userSummary.setCount(tem);
		}else if(tagName.equals("tscore")){
			userSummary.setTscore(tem);
		}else if(tagName.equals("bankpass")){
			userSummary.setBankpass(tem);
			// bankpass is also copied into the static LoginInfoModel field, so parsing this
			// document changes that shared state as a side effect.
			LoginInfoModel.bankpass = tem;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = "";
	}

	@Override
	public void startDocument() throws SAXException {
		userSummary = new UserSummaryModel();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("memo")) {
			signText.setLength(0);
		}
	}

}
