/*
 * SAX handler that turns each RowValue element into a FamousRecreateModel and collects them in a
 * list read through getCreateList. startDocument creates a fresh list. startElement records the
 * tag, clears the text buffer and starts a new model on RowValue. characters copies the buffered
 * text of known child tags into that model, and endElement appends the model when its RowValue
 * closes.
 */
package com.sydara.util;

import com.sydara.model.FamousRecreateModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RecreateListHandler extends DefaultHandler {
	private List<FamousRecreateModel> createList;
	private FamousRecreateModel create;
	private String tagName;
	private StringBuilder text = new StringBuilder();
	

	public List<FamousRecreateModel> getCreateList() {
		return createList;
	}


	public void setCreateList(List<FamousRecreateModel> createList) {
		this.createList = createList;
	}


	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one text node across several calls; the chunks are collected so the field
		// holds the whole text.
		text.append(ch,start,length);
		String tem = text.toString();
		
		if(tagName.equals("id")){
			create.setId(tem);
		}else if(tagName.equals("sid")){
			create.setSid(tem);
		}else if(tagName.equals("user_id")){
			create.setUid(tem);
		}else if(tagName.equals("title")){
			create.setContent(tem);
		}else if(tagName.equals("cwtime")){
			create.setCwtime(tem);
		}else if(tagName.equals("sound")){
			create.setSound(tem);
		}else if(tagName.equals("name")){
			create.setUserName(tem);
		}else if(tagName.equals("upic")){
			create.setUserPic(tem);
		}else if(tagName.equals("soundTime")){
			create.setSoundTime(tem);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// tagName is reset to empty after each end tag, so whitespace between elements matches no
		// branch and cannot overwrite a field.
		tagName = localName;
		if(tagName.equals("RowValue")){
			createList.add(create);
		}
		tagName = "";
	}

	@Override
	public void startDocument() throws SAXException {
		createList = new ArrayList<FamousRecreateModel>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		// Clearing the buffer at every element start keeps one element's text from running into
		// the next.
		text.setLength(0);
		if(tagName.equals("RowValue")){
			create = new FamousRecreateModel();
		}
	}

}
