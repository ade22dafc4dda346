/*
 * SAX handler that reads friend requests into a list of FriendsRequestModel, one per RowValue, and
 * also captures the LoopRowValueCounter text as a count string. startElement records the tag,
 * opens a model at RowValue and resets the content buffer at each content tag. characters routes
 * non-empty text to the field for that tag: content joins all its chunks, and other fields keep
 * the last chunk. endElement appends the model and clears the tag.
 */
package com.sydara.util;

import com.sydara.model.FriendsRequestModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FriendsRequestXmlHandler extends DefaultHandler{
	private FriendsRequestModel request;
	private String tagName;
	private StringBuilder contentText=new StringBuilder();
	private List<FriendsRequestModel> requestList;
	/**
	 * Raw counter text as received; it is never parsed, and it keeps its earlier value (null by
	 * default) when no LoopRowValueCounter element appears.
	 */
	private String count;
	
	public List<FriendsRequestModel> getRequestList(){
		return requestList;
	}
	
	public void setRequestList(List<FriendsRequestModel> requestList){
		this.requestList=requestList;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
	
	public void characters(char[] ch,int start,int length)throws SAXException{
		// Zero-length chunks are skipped, so they cannot overwrite a field with an empty string.
		if(length!=0){
			String tem=new String(ch, start, length);
		if(tagName.equals("id")){
			request.setRequestId(tem);
		}else if(tagName.equals("type")){
			request.setRequestType(tem);
		}else if(tagName.equals("contact_id")){
			request.setContactId(tem);
		}else if(tagName.equals("contact_name")){
			request.setContactName(tem);
		}else if(tagName.equals("pic")){
			request.setPhoto(tem);
		}else if(tagName.equals("content")){
			contentText.append(tem);
			request.setContent(contentText.toString());
		}else if(tagName.equals("task_id")){
			request.setTaskId(tem);
		}else if(tagName.equals("create_time")){
			request.setTime(tem);
		}else if(tagName.equals("sex")){
			request.setGender(tem);
		}else if(tagName.equals("LoopRowValueCounter")){
			count=tem;
		}
		}
	}

	public void startDocument()throws SAXException{

		requestList=new ArrayList<FriendsRequestModel>();
	}
	
    public void endElement(String uri,String localName,String qName)throws SAXException{
    	tagName=localName;
    	if(tagName.equals("RowValue")){
    		requestList.add(request);
    	}
    	tagName="";
    }
    
    public void startElement(String uri,String localName,String qName,Attributes attributes)throws SAXException{
    	tagName=localName;
    	if(tagName.equals("RowValue")){
    		request=new FriendsRequestModel();
    	}
    	if(tagName.equals("content")){
    		contentText=new StringBuilder();
    	}
    }

}
