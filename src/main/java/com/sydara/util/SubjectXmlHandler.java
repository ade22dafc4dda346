package com.sydara.util;

import com.sydara.model.SubjectModel;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects parallel comma-separated id and name lists, as CanonSubjectXmlHandler does without the
 * counts, and zips them into SubjectModel items.
 */
public class SubjectXmlHandler extends DefaultHandler {
	private List<SubjectModel> subjectList;
	private String tagName = "";
	private StringBuilder text = new StringBuilder();
	private String[] ids;
	private String[] names;

	public SubjectXmlHandler(List<SubjectModel> subjectList) {
		this.subjectList = subjectList;
	}

	/**
	 * Appends the subjects to the list given to the constructor and returns it. Nothing is added
	 * unless both lists are present and the same length.
	 */
	public List<SubjectModel> getSubjectList() {
		// Each call appends again, so calling it twice adds every subject twice.
		if (ids != null && names != null && ids.length == names.length) {
			for (int i = 0; i < ids.length; i++) {
				SubjectModel subject = new SubjectModel();
				subject.setSubjectId(ids[i]);
				subject.setSubjectName(names[i]);
				subjectList.add(subject);
			}
		}
		return subjectList;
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
		if (tagName.equals("subjectid")) {
			// split drops trailing empty parts, so "1,2," gives two ids, while an empty text gives
			// one empty id.
			ids = text.toString().split(",");
		} else if (tagName.equals("subjectname")) {
			// The names must split into as many parts as the ids, or no subject is made at all.
			names = text.toString().split(",");
		}
		tagName = "";
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		text.setLength(0);
	}

}
