/*
 * Builds an AwardInfoModel from XML. A ReplayMsg element creates the model, the statu attribute of
 * R_MBC sets its result code, and text inside content becomes its content. tagName holds the
 * element just opened and is cleared at every end tag, so text between elements is ignored.
 */
package com.sydara.util;

import com.sydara.model.AwardInfoModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AwardInfoHandler extends DefaultHandler {
	private AwardInfoModel award;
	private String tagName;

	public AwardInfoModel getAward() {
		return award;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tem = new String(ch, start, length);
		if (tagName.equals("content")) {
			award.setContent(tem);
		}
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		// ReplayMsg must open before R_MBC or content, since both of those write into award.
		if (tagName.equals("ReplayMsg")) {
			award = new AwardInfoModel();
		}
		if (tagName.equals("R_MBC")) {
			award.setResultCode(attributes.getValue("statu"));
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = "";
	}
}
