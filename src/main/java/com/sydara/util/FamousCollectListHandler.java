/*
 * SAX handler that reads favourite-collection rows into a list of FamousCollectModel objects,
 * creating a model at each RowValue start tag and adding it at the matching end tag. characters
 * writes text for id, title, wcount and favtime into the current model, each chunk overwriting the
 * previous one. The tag is cleared at every end tag, so text outside those elements is ignored.
 */
package com.sydara.util;

import com.sydara.model.FamousCollectModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FamousCollectListHandler extends DefaultHandler {
	private FamousCollectModel collect;
	private List<FamousCollectModel> collectList;
	private String tagName;
	
	public List<FamousCollectModel> getCollectList(){
		return collectList;
	}
	
	public void setCollectList(List<FamousCollectModel>collectList){
		this.collectList=collectList;
	}
	
	public void characters(char[] ch, int start, int length)throws SAXException{
		String tem=new String(ch, start, length);
		if(tagName.equals("id")){
			collect.setId(tem);
		}else if(tagName.equals("title")){
			collect.setTitle(tem);
		}else if(tagName.equals("wcount")){
			collect.setwCount(tem);
		}else if(tagName.equals("favtime")){
			collect.setFavtime(tem);
		}
	}
	
	public void endElement(String uri,String localName,String qName)throws SAXException{
		tagName=localName;
		if(tagName.equals("RowValue")){
			collectList.add(collect);
		}
		tagName="";
	}

	public void startElement(String uri,String localName,String qName,Attributes atts)throws SAXException{
		tagName=localName;
		if(tagName.equals("RowValue")){
			collect=new FamousCollectModel();
		}
	}
	
	/**
	 * Replaces any list given to setCollectList, so only what this parse reads is returned.
	 */
	public void startDocument()throws SAXException{
		collectList=new ArrayList<FamousCollectModel>();
	}
}
