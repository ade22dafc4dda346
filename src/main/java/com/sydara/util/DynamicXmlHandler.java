/*
 * SAX handler that collects activity records into a list of DynamicModel, one per RowValue
 * element. startDocument creates the list, and startElement tracks the local tag and creates a
 * model at each RowValue. characters sets most fields directly from the latest chunk. endElement
 * stores the joined opcontent text and appends the model when its RowValue closes.
 */
package com.sydara.util;

import com.sydara.model.DynamicModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DynamicXmlHandler extends DefaultHandler {
	private DynamicModel dynamic;
	private List<DynamicModel> dynamicList;
	private String tagName;
	/**
	 * Buffer for opcontent text; it is emptied after each opcontent end tag, so the next record
	 * starts with no text.
	 */
	private String content="";
	
	public List<DynamicModel> getDynamicList(){
		return dynamicList;
	}
	
	public void setDynamicList(List<DynamicModel> dynamicList){
		this.dynamicList=dynamicList;
	}
	
	public void characters(char[] ch,int start,int length)throws SAXException{
		String tem=new String(ch, start, length);
 if(tagName.equals("oid")){
	 dynamic.setdId(tem);
 }else if(tagName.equals("optype")){
	 dynamic.setdType(tem);
 }else if(tagName.equals("opcontent")){
	 // content may arrive in several chunks; collected until the end tag
	 content+=tem;
 }else if(tagName.equals("optime")){
	 dynamic.setdTime(tem);
 }else if(tagName.equals("uname")){
	 dynamic.setUserName(tem);	 
 }else if(tagName.equals("uid")){
	 dynamic.setUserId(tem);
 }else if(tagName.equals("pic")){
	 dynamic.setPic(tem);
 }else if(tagName.equals("opcid")){
	 dynamic.setOpcId(tem);
 }

	
	}
	public void endElement(String uri,String localName,String qName)throws SAXException{
		tagName=localName;
		if(tagName.equals("RowValue")){
			dynamicList.add(dynamic);
		}
		// opcontent is applied once at its end tag rather than per chunk, so the model receives
		// the full joined string.
		if(tagName.equals("opcontent")){
			dynamic.setdContent(content);
			content="";
		}
		
		tagName="";
		
	}
	
	public void startDocument()throws SAXException{
		dynamicList=new ArrayList<DynamicModel>();
		
	}
	
	public void startElement(String uri,String localName,String qName,Attributes atts)throws SAXException{
		tagName=localName;
		if(tagName.equals("RowValue")){
			dynamic=new DynamicModel();
		}
		
	}

}
