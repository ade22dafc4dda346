/*
 * SAX handler that fills a single DrawPicInfoModel from a picture detail response. startElement
 * stores the local tag, clears the memo buffer and creates a fresh model at each RowValue, so with
 * several RowValue records getPicInfo returns only the last one. characters copies each chunk into
 * the field for the current tag, and endElement blanks the tag so text between elements is
 * dropped.
 */
package com.sydara.util;

import com.sydara.model.DrawPicInfoModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DrawPicDetailXmlHandler extends DefaultHandler {
	private DrawPicInfoModel picInfo;
	private String tagName;
	private StringBuilder memoText=new StringBuilder();
	
	public DrawPicInfoModel getPicInfo(){
		return picInfo;
	}
	public void characters(char[] ch, int start, int length)throws SAXException{
		String tem=new String(ch, start, length);
		if(tagName.equals("picid")){
			picInfo.setPicId(tem);
		}else if(tagName.equals("gdetail_id")){
			picInfo.setGrade(tem);
		}else if(tagName.equals("tx_name")){
			picInfo.setPicName(tem);
		}else if(tagName.equals("tx_picpath")){
			picInfo.setPicPath(tem);
		}else if(tagName.equals("tx_picpath_s")){
			picInfo.setSmallPicPath(tem);
		}else if(tagName.equals("create_name")){
			picInfo.setCreatorName(tem);
		}else if(tagName.equals("replycount")){
			picInfo.setComments(tem);
		}else if(tagName.equals("memo")){
			// Memo chunks are joined because the parser may split long text; the buffer is emptied
			// at every start tag, so memo never carries text from an earlier element.
			memoText.append(tem);
			picInfo.setStarInfo(memoText.toString());
		}else if(tagName.equals("tx_sex")){
			picInfo.setSex(tem);
		}
	}
	public void endElement(String uri, String localName, String qName)throws SAXException{
		tagName="";
	}
	
	public void startElement(String uri, String localName, String qName,
			Attributes attributes)throws SAXException{
		tagName=localName;
		memoText.setLength(0);
		if(tagName.equals("RowValue")){
			picInfo=new DrawPicInfoModel();
		
		}
	}
	

}
