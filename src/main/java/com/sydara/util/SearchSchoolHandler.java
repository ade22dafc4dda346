/*
 * SAX handler that builds a list of SearchSchoolModel, one per RowValue element, read through
 * getSchoolList after parsing. startDocument creates the list and startElement starts a model on
 * RowValue. characters fills id, name and pcd from the current tag, and endElement adds the model
 * when RowValue closes.
 */
package com.sydara.util;

import com.sydara.model.SearchSchoolModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SearchSchoolHandler extends DefaultHandler {
	private SearchSchoolModel schoolInfo;
	private List<SearchSchoolModel> schoolList;
	private String tagName;
	private StringBuilder nameBuffer = new StringBuilder();

	public List<SearchSchoolModel> getSchoolList() {
		return schoolList;
	}

	public void setSchoolList(List<SearchSchoolModel> schoolList) {
		this.schoolList = schoolList;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tem = new String(ch, start, length);
		// Text split into several SAX chunks keeps only the last chunk, except for schoolname.
		if (tagName.equals("schoolid")) {
			schoolInfo.setSchoolId(tem);
		} else if (tagName.equals("schoolname")) {
			nameBuffer.append(tem);
			schoolInfo.setSchoolName(nameBuffer.toString());
		} else if (tagName.equals("pcd")) {
			schoolInfo.setPcd(tem);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// After each end tag the tag is reset to empty, so whitespace between elements is not
		// written into a field.
		tagName = localName;
		if (tagName.equals("RowValue")) {
			schoolList.add(schoolInfo);
		}
		tagName = "";
	}

	@Override
	public void startDocument() throws SAXException {
		schoolList = new ArrayList<SearchSchoolModel>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("schoolname")) {
			// Clearing the buffer at each schoolname start keeps one school's name from being
			// appended to the previous one's.
			nameBuffer.setLength(0);
		}
		if (tagName.equals("RowValue")) {
			schoolInfo = new SearchSchoolModel();
		}
	}

}
