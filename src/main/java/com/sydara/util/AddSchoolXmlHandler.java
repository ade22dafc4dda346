/*
 * Turns an XML reply into an AddSchoolInfoModel from the statu and sid attributes of the R_MBC
 * element. startDocument replaces the model, so read it after parse returns.
 */
package com.sydara.util;

import com.sydara.model.AddSchoolInfoModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AddSchoolXmlHandler extends DefaultHandler {
	private AddSchoolInfoModel addSchoolInfo;

	public AddSchoolInfoModel getAddSchoolInfo() {
		return addSchoolInfo;
	}

	public void setAddSchoolInfo(AddSchoolInfoModel addSchoolInfo) {
		this.addSchoolInfo = addSchoolInfo;
	}

	public void startDocument() throws SAXException {
		addSchoolInfo = new AddSchoolInfoModel();
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("R_MBC")) {
			// A statu of 1 records the school id along with the code. A statu of 0 records just
			// the code. Any other status leaves the model with no result code.
			if (attributes.getValue("statu").equals("1")) {
				addSchoolInfo.setSchoolId(attributes.getValue("sid"));
				addSchoolInfo.setResultCode(attributes.getValue("statu"));
			} else if (attributes.getValue("statu").equals("0")) {
				addSchoolInfo.setResultCode(attributes.getValue("statu"));
			}

		}
	}

}
