/*
 * SAX handler that reads birthday entries into a list of BirthInfoModel, one per RowValue.
 * startDocument creates the list, and startElement notes the local tag and opens a model at each
 * RowValue. characters copies contact id, name, birthday, picture and dd text into it, later
 * chunks overwriting earlier ones. endElement adds the model at its RowValue end tag and then
 * clears the tag.
 */
package com.sydara.util;

import com.sydara.model.BirthInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetBirthInfoXmlHandler extends DefaultHandler {
	private BirthInfoModel birthInfo;
	private List<BirthInfoModel> birthInfoList;
	private String tagName;
	
	public List<BirthInfoModel> getBirthInfoList(){
		return birthInfoList;
	}
	
	public void setBirthInfoList(List<BirthInfoModel> birthInfoList){
		this.birthInfoList=birthInfoList;
	}

	public void characters(char[] ch,int start,int length)throws SAXException{
		String tem=new String(ch, start, length);
		if(tagName.equals("contact_id")){
			birthInfo.setContactId(tem);
		}else if(tagName.equals("contact_name")){
			birthInfo.setContactName(tem);
		}else if(tagName.equals("birthday")){
			birthInfo.setBirthday(tem);
		}else if(tagName.equals("pic")){
			birthInfo.setPic(tem);
		}else if(tagName.equals("dd")){
			birthInfo.setDay(tem);
		}
		
	}
	public void endElement(String uri,String localName,String qName)throws SAXException{
		tagName=localName;
		if(tagName.equals("RowValue")){
			birthInfoList.add(birthInfo);
		}
		
		// A blank tag keeps whitespace between elements from overwriting the last field read.
		tagName="";
		
	}
	
	public void startDocument()throws SAXException{
		birthInfoList=new ArrayList<BirthInfoModel>();
		
	}
	
	public void startElement(String uri,String localName,String qName,Attributes atts)throws SAXException{
		tagName=localName;
		if(tagName.equals("RowValue")){
			birthInfo=new BirthInfoModel();
		}
		
	}

}
