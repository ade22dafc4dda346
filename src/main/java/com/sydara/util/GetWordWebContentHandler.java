/*
 * Reads the detail of one item into a GetWordWebContentModel during a SAX parse; the model is
 * created when a RowValue element opens. If several RowValue elements appear, getContent returns
 * the last one.
 */
package com.sydara.util;

import com.sydara.model.GetWordWebContentModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析获取明言数据的详细内容
 * 
 * */
public class GetWordWebContentHandler extends DefaultHandler {
	private String tagName;
	private GetWordWebContentModel content;
	
	public GetWordWebContentModel getContent() {
		return content;
	}

	public void setContent(GetWordWebContentModel content) {
		this.content = content;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tem=new String(ch,start,length);
		if(tagName.equals("id")){
			content.setId(tem);
		}else if(tagName.equals("title")){
			content.setContent(tem);
		}else if(tagName.equals("pic")){
			content.setPicPath(tem);
		}else if(tagName.equals("content")){
			content.setDescribe(tem);
		}else if(tagName.equals("isfav")){
			content.setIsfav(tem);
		}else if(tagName.equals("fcount")){
			content.setCollectCount(tem);
		}else if(tagName.equals("wcount")){
			content.setRecreateCount(tem);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Cleared so whitespace after a closing tag is not stored.
		tagName="";
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName=localName;
		if(tagName.equals("RowValue")){
			content=new GetWordWebContentModel();
		}
	}
	
}
