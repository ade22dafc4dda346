/*
 * Reads the text of the idlist element into one string during a SAX parse; it is available through
 * getWordsIds after parsing.
 */
package com.sydara.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 获取明言数据的id
 * 
 * */
public class GetFamousWordsHandler extends DefaultHandler {
	/**
	 * Null until an idlist element opens; each idlist start resets it to "", so with several
	 * idlist elements only the last one's text remains.
	 */
	private String wordsIds;
	private String tagName;
	
	public String getWordsIds() {
		return wordsIds;
	}

	public void setWordsIds(String wordsIds) {
		this.wordsIds = wordsIds;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tem=new String(ch,start,length);
		// All idlist text is joined into one string; splitting it into ids is left to the caller.
		if(tagName.equals("idlist")){
			wordsIds+=tem;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName="";
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName=localName;
		if(tagName.equals("idlist")){
			wordsIds="";
		}
	}
	
}
