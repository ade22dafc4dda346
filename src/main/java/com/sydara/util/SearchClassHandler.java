/*
 * SAX handler that fills a SearchClassModel read through getClassInfo. startElement records the
 * current tag and makes a new model on each RowValue, so with several rows only the last is kept.
 * characters copies the text of known child tags into it, and endElement clears the tag so text
 * between elements is ignored.
 */
package com.sydara.util;

import com.sydara.model.SearchClassModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SearchClassHandler extends DefaultHandler {
	private SearchClassModel classInfo;
	private String tagName;

	public SearchClassModel getClassInfo() {
		return classInfo;
	}

	public void setClassInfo(SearchClassModel classInfo) {
		this.classInfo = classInfo;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Each chunk replaces the field, so text split across several calls keeps only its last
		// part.
		String tem = new String(ch, start, length);
		if (tagName.equals("class_id")) {
			classInfo.setClassId(tem);
		} else if (tagName.equals("title")) {
			classInfo.setClassName(tem);
		} else if (tagName.equals("city_name")) {
			classInfo.setCityName(tem);
		} else if (tagName.equals("province_name")) {
			classInfo.setProvinceName(tem);
		} else if (tagName.equals("pcd")) {
			classInfo.setPcd(tem);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = "";
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("RowValue")) {
			classInfo = new SearchClassModel();
		}
	}
}
