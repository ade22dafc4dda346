/*
 * Collects two lists of class records in one SAX parse: one from rows inside WDRowValue and one
 * from rows inside QTRowValue. startElement creates each list when its loop item element opens,
 * and creates a fresh ClassModel and sets an in-row flag when a row opens. characters writes text
 * into the model whose flag is set, keyed by the current tag name. endElement appends the finished
 * model to its list and clears the flag, and the getters are read once parsing ends.
 */
package com.sydara.util;

import com.sydara.model.ClassModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析获取班级列表的xml
 * 
 * */
public class GetClassListXmlHandler extends DefaultHandler {
	/**
	 * Created when WDLoopQueryItem opens, so that element must open before any WDRowValue closes,
	 * or there is no list to add to.
	 */
	private List<ClassModel> myClass;
	private List<ClassModel> otherClass;
	private ClassModel myClassInfo;
	private ClassModel otherClassInfo;
	
	/**
	 * Name of the element whose text is being read; endElement sets it to "" so whitespace between
	 * elements matches no field.
	 */
	private String tagName="";
	
	/**
	 * Decides which of the two models characters writes into.
	 */
	private boolean inWDRow=false;
	private boolean inQTRow=false;
	
	public List<ClassModel> getMyClass() {
		return myClass;
	}

	/**
	 * A list set here is replaced when the matching loop item element opens.
	 */
	public void setMyClass(List<ClassModel> myClass) {
		this.myClass = myClass;
	}

	public List<ClassModel> getOtherClass() {
		return otherClass;
	}

	public void setOtherClass(List<ClassModel> otherClass) {
		this.otherClass = otherClass;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tem=new String(ch,start,length);
		if(inWDRow){
			if(tagName.equals("cid")){
				myClassInfo.setClassId(tem);
			}else if(tagName.equals("ctitle")){
				myClassInfo.setClassName(tem);
			}else if (tagName.equals("ccount")) {
				myClassInfo.setClassMenberCount(tem);
			}else if (tagName.equals("logo")) {
				myClassInfo.setLogo(tem);
			}
		}
		if(inQTRow){
			if(tagName.equals("cid")){
				otherClassInfo.setClassId(tem);
			}else if(tagName.equals("ctitle")){
				otherClassInfo.setClassName(tem);
			}else if (tagName.equals("ccount")) {
				otherClassInfo.setClassMenberCount(tem);
			}else if (tagName.equals("logo")) {
				otherClassInfo.setLogo(tem);
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName=localName;
		if(tagName.equals("WDRowValue")){
			myClass.add(myClassInfo);
			inWDRow=false;
		}else if(tagName.equals("QTRowValue")){
			otherClass.add(otherClassInfo);
			inQTRow=false;
		}
		tagName="";
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName=localName;
		if(tagName.equals("WDLoopQueryItem")){
			myClass=new ArrayList<ClassModel>();
		}else if(tagName.equals("QTLoopQueryItem")){
			otherClass=new ArrayList<ClassModel>();
		}else if (tagName.equals("WDRowValue")) {
			myClassInfo=new ClassModel();
			inWDRow=true;
		}else if (tagName.equals("QTRowValue")) {
			otherClassInfo=new ClassModel();
			inQTRow=true;
		}
	}

}
