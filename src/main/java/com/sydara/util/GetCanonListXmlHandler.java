/*
 * SAX handler that reads recommended items into a list of CanonModel, one per RowValue, mapping
 * eight child tags onto the model. startElement opens a model at each RowValue, and characters
 * writes the current chunk to the matching field. endElement adds the model and clears the tag.
 */
package com.sydara.util;

import android.content.Context;
import android.util.Log;

import com.sydara.model.CanonModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetCanonListXmlHandler extends DefaultHandler{
	private List <CanonModel> canonList;
	private CanonModel modle;
	private String tagName;
	private  Context  context;
	
	public  GetCanonListXmlHandler(){
		this.context=context;
	}
	
	public List<CanonModel> getCanonList(){
		return canonList;
	}
	
	public void setcanonList(List<CanonModel> canonList){
		this.canonList=canonList;
	}
	public void characters(char[] ch, int start, int length)throws SAXException{
		String tem=new String(ch, start, length);
		// Every text chunk, including whitespace between tags, is written to the Android error log
		// with the current tag name.
		Log.e("GetCanonListXmlHandler", tagName+"=="+tem);
		// Covers text that arrives before any start tag, while tagName has never been set.
		if(tagName!=null){
		   if(tagName.equals("id")){
		     modle.setCanonId(tem);
		   }else if(tagName.equals("title")){
		     modle.setCanonTitle(tem);
		   }else if(tagName.equals("recmdate")){
		     modle.setCanonTime(tem);
		   }else if(tagName.equals("bid")){
			 modle.setBid(tem);
		   }else if(tagName.equals("qids")){
			 modle.setQids(tem);
		   }else if(tagName.equals("qidcounts")){
		  	 modle.setQcount(tem);
		   }else if(tagName.equals("subject_id")){
			 modle.setSubject(tem);
		   }else if(tagName.equals("isatte")){
			 modle.setIsAt(tem);
		   }
		}
	}
	
	public void endElement(String uri,String localName,String qName)throws SAXException{
		tagName=localName;
		if(tagName.equals("RowValue")){
			canonList.add(modle);
		}
		tagName="";
		
	}
	
	public void startDocument()throws SAXException{
		canonList=new ArrayList<CanonModel>();
		
	}
	
	public void startElement(String uri, String localName, String qName,
			Attributes attributes)throws SAXException{
		tagName=localName;
		if(tagName.equals("RowValue")){
			modle=new CanonModel();
		}
		
		
	}

}
