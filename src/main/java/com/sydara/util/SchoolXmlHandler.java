package com.sydara.util;

import android.content.Context;

import com.sydara.model.SchoolModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one SchoolModel per RowValue from its schoolid and schoolname; the list is rebuilt on
 * every startDocument.
 */
public class SchoolXmlHandler extends DefaultHandler {
	private Context context;
	private SchoolModel school;
	private List<SchoolModel> schoolList;
	private String tagName = "";
	private StringBuilder text = new StringBuilder();

	public SchoolXmlHandler(Context context) {
		this.context = context;
	}

	/**
	 * Null until a parse has begun.
	 */
	public List<SchoolModel> getSchoolList() {
		return schoolList;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text may arrive in several chunks, so it is gathered until the end tag.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName;
		// school is null outside a RowValue, so a schoolid or schoolname found there is dropped.
		if (school != null) {
			if (tagName.equals("schoolid")) {
				school.setSchoolId(text.toString());
			} else if (tagName.equals("schoolname")) {
				// Setting the name also makes the pinyin tag that the school search matches.
				school.setSchoolName(text.toString());
			} else if (tagName.equals("RowValue")) {
				// A row is added even when its id or name never came.
				schoolList.add(school);
				school = null;
			}
		}
		tagName = "";
	}

	@Override
	public void startDocument() throws SAXException {
		schoolList = new ArrayList<SchoolModel>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		// Text is cleared at every start tag, so an end tag sees only the text after the last tag
		// opened.
		text.setLength(0);
		if (tagName.equals("RowValue")) {
			school = new SchoolModel(context);
		}
	}

}
