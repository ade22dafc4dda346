/*
 * Collects three comma-separated text values (subjectid, subjectname, favcount) during parsing.
 * When getSubjectList is called, it zips them by index into SubjectModel entries appended to the
 * list given to the constructor. Entries are built only if all three arrays exist and have equal
 * lengths; otherwise the list comes back unchanged. Each call appends the entries again, so a
 * second call duplicates them.
 */
package com.sydara.util;

import android.util.Log;

import com.sydara.model.SubjectModel;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CanonSubjectXmlHandler extends DefaultHandler {
	private SubjectModel subject;
	private List<SubjectModel> subjectList;
	private String tagName;
	private String[] ids;
	private String[] names;
	private String[] counts;

	public CanonSubjectXmlHandler(List<SubjectModel> subjectList) {
		this.subjectList = subjectList;
	}

	public List<SubjectModel> getSubjectList() {
		// Example: subjectid "3,7", subjectname "Math,Art" and favcount "2,0" give an entry with
		// id 3 named "Math(2)" and an entry with id 7 named "Art".
		if (ids != null && names != null && counts != null) {
			if (ids.length == names.length && ids.length == counts.length) {
				for (int i = 0; i < ids.length; i++) {
					subject = new SubjectModel();
					subject.setSubjectId(ids[i]);
					// A count is shown in the name only when it is above zero. A count that is not
					// an integer makes parseInt throw NumberFormatException.
					if (Integer.parseInt(counts[i]) > 0) {
						subject.setSubjectName(names[i] + "(" + counts[i] + ")");
					} else {
						subject.setSubjectName(names[i]);
					}
					subject.setSubjecCount(counts[i]);
					subjectList.add(subject);
				}
			}
		}
		return subjectList;
	}

	public void setSubjectList(List<SubjectModel> subjectList) {
		this.subjectList = subjectList;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		String tem = new String(ch, start, length);
		Log.e("CanonSubjectXmlHandler", tagName + "==" + tem);
		if (tagName.equals("subjectid")) {
			// Each matching text chunk replaces the whole array, so a later element with the same
			// name overrides an earlier one.
			ids = tem.split(",");
		} else if (tagName.equals("subjectname")) {
			names = tem.split(",");
		} else if (tagName.equals("favcount")) {
			counts = tem.split(",");
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName;
		// Cleared on every end tag, so whitespace between elements does not overwrite the arrays.
		tagName = "";
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
	}

}
