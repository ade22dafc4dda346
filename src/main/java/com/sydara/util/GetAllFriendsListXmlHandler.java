/*
 * SAX handler that turns a contact list response into FriendModel objects, created with the
 * supplied Context and added to the list when each RowValue ends. One shared buffer collects text
 * for whichever element is open. startElement empties that buffer, and endElement clears the tag
 * so that text after a field is not applied.
 */
package com.sydara.util;

import android.content.Context;

import com.sydara.model.FriendModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one FriendModel per RowValue from id, name, pic, pcd and class, each field keeping
 * all of its text chunks joined together.
 */
public class GetAllFriendsListXmlHandler extends DefaultHandler {
	private FriendModel friend;
	private List<FriendModel> friendList;
	private String tagName;
	/**
	 * Cleared only at start tags, so text from one field never mixes with the next field's text.
	 */
	private StringBuilder text=new StringBuilder();
	private Context context;
	
	public GetAllFriendsListXmlHandler(Context context){
		this.context=context;
	}
	
	public List<FriendModel> getFriendList(){
		return friendList;
	}
	
	public void setFriendList(List<FriendModel> friendList){
		this.friendList=friendList;
	}

	public void characters(char[] ch,int start,int length)throws SAXException{
		text.append(ch, start, length);
		// Each chunk resets the field to the whole text read so far; for example, chunks "ab" and
		// "cd" set the name to "ab" and then to "abcd".
		String tem=text.toString();
		if(tagName.equals("id")){
			friend.setId(tem);
		}else if(tagName.equals("name")){
			friend.setName(tem);
		}else if(tagName.equals("pic")){
			friend.setPhoto(tem);
		}else if(tagName.equals("pcd")){
			friend.setAddress(tem);
		}else if(tagName.equals("class")){
			friend.setSchool(tem);
		}
		
	}
	public void endElement(String uri,String localName,String qName)throws SAXException{
		tagName=localName;
		if(tagName.equals("RowValue")){
			friendList.add(friend);
		}
		
		tagName="";
		
	}
	
	public void startDocument()throws SAXException{
		friendList=new ArrayList<FriendModel>();
		
	}
	
	public void startElement(String uri,String localName,String qName,Attributes atts)throws SAXException{
		tagName=localName;
		text.setLength(0);
		if(tagName.equals("RowValue")){
			friend=new FriendModel(context);
		}
		
	}

}
