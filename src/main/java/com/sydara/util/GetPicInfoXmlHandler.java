/*
 * Reads one picture's details during a SAX parse: startDocument creates a PicInfoModel, and
 * characters stores the sname, smallname and srcs text into it as the big picture, small picture
 * and host values. getPicInfo returns the model afterward.
 */
package com.sydara.util;

import com.sydara.model.PicInfoModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 获取单张图片信息xml
 * 
 * */
public class GetPicInfoXmlHandler extends DefaultHandler {
	private String tagName;
	private PicInfoModel picInfo;
	
	public PicInfoModel getPicInfo() {
		return picInfo;
	}

	public void setPicInfo(PicInfoModel picInfo) {
		// Any model set here before parsing is replaced in startDocument.
		this.picInfo = picInfo;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tem=new String(ch,start,length);
		if(tagName.equals("sname")){
			picInfo.setBigPicAddr(tem);
		}else if (tagName.equals("smallname")) {
			picInfo.setSmallPicAddr(tem);
		}else if (tagName.equals("srcs")) {
			picInfo.setHostAddr(tem);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Cleared so whitespace after a closing tag is not stored.
		tagName="";
	}

	@Override
	public void startDocument() throws SAXException {
		picInfo=new PicInfoModel();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName=localName;
	}

}
