/*
 * Pulls one string, the text of the ctitle element, out of a SAX parse: startElement records the
 * open tag, characters stores ctitle text, and endElement clears the tag.
 */
package com.sydara.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析获取班级标题的xml
 * 
 * */
public class GetClassTitleXmlHandler extends DefaultHandler {
	private String tagName=null;
	private String classTitle=null;
	
	public String getClassTitle() {
		return classTitle;
	}

	public void setClassTitle(String classTitle) {
		this.classTitle = classTitle;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tem=new String(ch,start,length);
		if(tagName.equals("ctitle")){
			classTitle=tem;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Cleared so text after a closing tag, such as whitespace, is not taken as the title.
		tagName="";
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName=localName;
	}

}
