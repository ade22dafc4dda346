/*
 * SAX handler that collects one VisitorModel per RowValue element into a list from getVisitorList,
 * and keeps the LoopRowValueCounter text as a string from getCount. startDocument makes the list
 * and startElement starts a model on RowValue. characters fills fields from the current tag, and
 * endElement adds the model when RowValue closes, then clears the tag.
 */
package com.sydara.util;

import com.sydara.model.VisitorModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VisitorXmlHandler extends DefaultHandler {
	private List<VisitorModel> visitorList;
	private String count;
	private VisitorModel visitor;

	private String tagName;
	public String getCount() {
		return count;
	}



	public void setCount(String count) {
		this.count = count;
	}



	public List<VisitorModel> getVisitorList() {
		return visitorList;
	}



	public void setVisitorList(List<VisitorModel> visitorList) {
		this.visitorList = visitorList;
	}



	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tem = new String(ch,start,length);
		if(tagName.equals("buid")){
			visitor.setUserId(tem);
		}else if(tagName.equals("time")){
			visitor.setTime(tem);
		}else if(tagName.equals("isf")){
			visitor.setIsFriend(tem);
		}else if(tagName.equals("name")){
			visitor.setName(tem);
		}else if(tagName.equals("pic")){
			visitor.setHeadPhoto(tem);
		}else if(tagName.equals("sex")){
			visitor.setGender(tem);
		}else if(tagName.equals("online")){
			visitor.setOnLineStatus(tem);
		}else if(tagName.equals("LoopRowValueCounter")){
			// The count is kept as received text, not parsed, and this branch does not touch the
			// current visitor.
			count = tem;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		visitorList = new ArrayList<VisitorModel>();
		
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if(tagName.equals("RowValue")){
			visitor = new VisitorModel();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName;
		if(tagName.equals("RowValue")){
			visitorList.add(visitor);
		}
		// Clearing the tag after each end tag stops whitespace between elements from overwriting a
		// field.
		tagName = "";
	}
}
