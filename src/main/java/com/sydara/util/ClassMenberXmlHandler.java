/*
 * Parses repeated RowValue records into ClassMenberModel entries. startElement opens a new model
 * for each RowValue, and characters fills its fields from the trimmed text of known child
 * elements. endElement appends the model to the list when its RowValue closes. The constructor's
 * Context is passed to every model. The list is created at startDocument, so getMenberList returns
 * null until a parse has started.
 */
package com.sydara.util;

import android.content.Context;

import com.sydara.model.ClassMenberModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ClassMenberXmlHandler extends DefaultHandler {
	private ClassMenberModel menber;
	private List<ClassMenberModel> menberList;
	private String tagName;
	private Context context;

	public ClassMenberXmlHandler(Context context) {
		this.context = context;
	}

	public List<ClassMenberModel> getMenberList() {
		return menberList;
	}

	public void setMenberList(List<ClassMenberModel> menberList) {
		this.menberList = menberList;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text is trimmed, so surrounding spaces and line breaks inside an element such as
		// contact_name do not reach the model.
		if (length != 0) {
			String tem = new String(ch, start, length);
			tem = tem.trim();
			if (tagName.equals("contact_id")) {
				menber.setContactId(tem);
			} else if (tagName.equals("contact_name")) {
				menber.setContactName(tem);
			} else if (tagName.equals("pic")) {
				menber.setPic(tem);
			} else if (tagName.equals("online")) {
				menber.setOnlineStatus(tem);
			} else if (tagName.equals("modetype")) {
				menber.setModeType(tem);
			} else if (tagName.equals("isFriends")) {
				menber.setIsFriend(tem);
			}
		}
	}

	@Override
	public void startDocument() throws SAXException {
		menberList = new ArrayList<ClassMenberModel>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		// Each RowValue starts a fresh model; the field elements must sit inside one, since they
		// write into menber.
		if (tagName.equals("RowValue")) {
			menber = new ClassMenberModel(context);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName;
		// tagName is set to the closing name only to detect the end of a RowValue. It is then
		// cleared so text after the tag is ignored.
		if (tagName.equals("RowValue")) {
			menberList.add(menber);
		}
		tagName = "";
	}

}
