/*
 * Parses repeated RowValue records into DrawAllPicModel entries, using the same open, fill and
 * append cycle on RowValue start, text and end. Separately, it keeps the raw text of
 * LoopRowValueCounter as count. allPicList is created at startDocument. count stays null when no
 * counter element appears.
 */
package com.sydara.util;

import com.sydara.model.DrawAllPicModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DrawAllPicXmlHandler extends DefaultHandler {
	private DrawAllPicModel allPic;
	private List<DrawAllPicModel> allPicList;
	private String tagName;
	/**
	 * Raw element text, not converted to a number.
	 */
	private String count;
	public List<DrawAllPicModel> getAllPicList() {
		return allPicList;
	}

	public String getCount() {
		return count;
	}
	@Override
	public void startDocument() throws SAXException {
		allPicList = new ArrayList<DrawAllPicModel>();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (length != 0) {
			String tem = new String(ch, start, length);
			// id and picid both set the picture id, so whichever comes later within a row wins.
			if (tagName.equals("id")) {
				allPic.setPicId(tem);
			} else if (tagName.equals("picid")) {
				allPic.setPicId(tem);
			} else if (tagName.equals("tx_name")) {
				allPic.setPicName(tem);
			} else if (tagName.equals("tx_picpath")) {
				allPic.setPicPath(tem);
			} else if (tagName.equals("replycount")) {
				allPic.setComments(tem);
			} else if (tagName.equals("LoopRowValueCounter")) {				
				count = tem;
			} else if(tagName.equals("school_name")){
				allPic.setSchoolName(tem);
			}else if(tagName.equals("sex")){
				allPic.setSex(tem);
			}
		}

	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;		
		if (tagName.equals("RowValue")) {
			allPic = new DrawAllPicModel();
		} 
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName;
		// A model is added only when its RowValue closes, so an unclosed last row never reaches
		// the list.
		if (tagName.equals("RowValue")) {
			allPicList.add(allPic);
		}
		tagName = "";
	}

}
