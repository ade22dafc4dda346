/*
 * Builds a list of FriendGroupModel objects from RowValue elements. startDocument makes the list,
 * and startElement starts a model at RowValue and clears the name buffer at group_name. characters
 * fills group_name, group_id and gid, and endElement adds the model when RowValue closes.
 */
package com.sydara.util;

import com.sydara.model.FriendGroupModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析分组列表xml的类
 * 
 * */
public class GetFriendGroupXmlHandler extends DefaultHandler {
	private List<FriendGroupModel> groupList;
	private FriendGroupModel group;
	private String tagName=null;
	/**
	 * Collects group_name text across split characters calls; the model's name is set to the
	 * joined text after each chunk.
	 */
	private StringBuilder nameBuf=new StringBuilder();

	public List<FriendGroupModel> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<FriendGroupModel> groupList) {
		this.groupList = groupList;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tem=new String(ch,start,length);
		if(tagName.equals("group_name")){
			nameBuf.append(tem);
			group.setGroupName(nameBuf.toString());
		}else if(tagName.equals("group_id")){
			group.setGroupId(tem);
		}else if (tagName.equals("gid")) {
			group.setgId(tem);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName=localName;
		if (tagName.equals("RowValue")) {
			groupList.add(group);
		}
		// Clearing keeps whitespace after a closing tag from reaching any field.
		tagName="";
	}

	@Override
	public void startDocument() throws SAXException {
		groupList=new ArrayList<FriendGroupModel>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName=localName;
		if (tagName.equals("group_name")) {
			nameBuf.setLength(0);
		}
		if (tagName.equals("RowValue")) {
			group=new FriendGroupModel();
		}
	}
		
}
