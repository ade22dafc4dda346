/*
 * Fills one GetClassInfoModel from XML text. Each recognised element's text is copied to its
 * matching field as it arrives. contactname is the exception: its values are gathered across the
 * whole document and stored once at endDocument. startDocument replaces the model but not
 * tempName, so a reused handler carries earlier names into the next result.
 */
package com.sydara.util;

import com.sydara.model.GetClassInfoModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ClassInfoXmlHandler extends DefaultHandler {
	private GetClassInfoModel infoModel;
	private String tagName;
	/**
	 * Accumulates every contactname value across the document; it is copied into the model only at
	 * endDocument.
	 */
	private String tempName = "";

	public GetClassInfoModel getInfoModel() {
		return infoModel;
	}

	public void setInfoModel(GetClassInfoModel infoModel) {
		this.infoModel = infoModel;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tem = new String(ch, start, length);
		if (tagName.equals("modetype")) {
			infoModel.setModeType(tem);
		} else if (tagName.equals("isclass")) {
			infoModel.setInClass(tem);
		} else if (tagName.equals("contactname")) {
			// Each name gets two trailing spaces: contactname values "A" and "B" give "A  B  ".
			tempName += tem + "  ";
		} else if (tagName.equals("cid")) {
			infoModel.setClassId(tem);
		} else if (tagName.equals("ctitle")) {
			infoModel.setClassTitle(tem);
		} else if (tagName.equals("count")) {
			infoModel.setCount(tem);
		} else if (tagName.equals("ctime")) {
			infoModel.setCreateTime(tem);
		} else if (tagName.equals("logo")) {
			infoModel.setLogo(tem);
		} else if (tagName.equals("content")) {
			infoModel.setContent(tem);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		infoModel = new GetClassInfoModel();
	}

	@Override
	public void endDocument() throws SAXException {
		infoModel.setContactName(tempName);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing tagName stops whitespace after a closing tag from overwriting the field just
		// set.
		tagName = "";
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
	}
}
