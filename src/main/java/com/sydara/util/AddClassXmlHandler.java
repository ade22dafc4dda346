/*
 * Turns an XML reply into an AddClassInfoModel, reading only the statu and cid attributes of the
 * R_MBC element. A fresh model is created at startDocument, so getAddClassInfo returns the result
 * of the most recent parse.
 */
package com.sydara.util;

import android.util.Log;

import com.sydara.model.AddClassInfoModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AddClassXmlHandler extends DefaultHandler {
	private AddClassInfoModel addClassInfo;

	public AddClassInfoModel getAddClassInfo() {
		return addClassInfo;
	}

	public void setAddClassInfo(AddClassInfoModel addClassInfo) {
		this.addClassInfo = addClassInfo;
	}

	@Override
	public void startDocument() throws SAXException {
		addClassInfo = new AddClassInfoModel();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// This compares localName, which a SAX parser fills in only when it is namespace-aware.
		if (localName.equals("R_MBC")) {
			Log.e("statu", "====" + attributes.getValue("statu"));
			// A statu of 1 stores both the class id (cid) and the result code. A statu of 0 stores
			// only the code. Any other value leaves the model unchanged.
			if (attributes.getValue("statu").equals("1")) {
				addClassInfo.setClassId(attributes.getValue("cid"));
				addClassInfo.setResultCode(attributes.getValue("statu"));
			} else if (attributes.getValue("statu").equals("0")) {
				addClassInfo.setResultCode(attributes.getValue("statu"));
			}
		}
	}

}
