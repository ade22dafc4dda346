/*
 * SAX handler that reads contacts into a list of FriendModel objects. It creates a model with the
 * given Context at each RowValue and adds it when that RowValue ends. characters maps id, name,
 * picture and title text onto the model, and builds one address string from province, city and
 * district.
 */
package com.sydara.util;

import android.content.Context;

import com.sydara.model.FriendModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FriendsXmlHandler extends DefaultHandler {
	private FriendModel friend;
	/**
	 * Address being built for the current record; reset to an empty string after each record is
	 * stored.
	 */
	private String address;
	private List<FriendModel> friendList;
	private String tagName;
	private Context context;
	
	public FriendsXmlHandler(Context context){
		this.context=context;
	}
	
	public List<FriendModel> getFriendList(){
		return friendList;
	}
	
	public void setFriendList(List<FriendModel> friendList){
		this.friendList=friendList;
	}

	public void characters(char[] ch,int start,int length)throws SAXException{
		String tem=new String(ch, start, length);
		if(tagName.equals("contact_id")){
			friend.setId(tem);
		}else if(tagName.equals("contact_name")){
			friend.setName(tem);
		}else if(tagName.equals("pic")){
			friend.setPhoto(tem);
		}else if(tagName.equals("title")){
			friend.setSchool(tem);
		}else if(tagName.equals("province")){
			// Province starts the address, and city and district are appended without separators;
			// for example, province A, city B and district C give ABC.
			address=tem;
		}else if(tagName.equals("city")){
			address+=tem;
		}else if(tagName.equals("district")){
			address+=tem;
		}
		
	}
	public void endElement(String uri,String localName,String qName)throws SAXException{
		tagName=localName;
		if(tagName.equals("RowValue")){
			friend.setAddress(address);
			friendList.add(friend);
			address="";
		}
		
		tagName="";
		
	}
	
	public void startDocument()throws SAXException{
		friendList=new ArrayList<FriendModel>();
		
	}
	
	public void startElement(String uri,String localName,String qName,Attributes atts)throws SAXException{
		tagName=localName;
		if(tagName.equals("RowValue")){
			friend=new FriendModel(context);
		}
		
	}

}
