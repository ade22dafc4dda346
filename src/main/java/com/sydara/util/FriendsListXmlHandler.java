/*
 * SAX handler that builds a friends list grouped by friend group. Each LoopRowValue becomes a
 * FriendsListModel: its RowValue supplies the FriendsGroup, and its Detail holds one FriendsDetail
 * per DRowValue. The in-flags set by startElement decide which model characters writes into, which
 * keeps group fields apart from detail fields. Index 0 of the result is an aggregate entry that
 * startDocument adds and endDocument completes with every detail row and the summed friend and
 * online counts.
 */
package com.sydara.util;

import android.content.Context;

import com.sydara.model.FriendsDetail;
import com.sydara.model.FriendsGroup;
import com.sydara.model.FriendsListModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FriendsListXmlHandler extends DefaultHandler {
	private FriendsListModel friendsModel;
	private FriendsListModel allFriends;
	private List<FriendsListModel> friendsList;
	private FriendsGroup friendsGroup;
	private FriendsGroup allFriendGroup;
	private List<FriendsDetail>friendsDetailList;
	private List<FriendsDetail>allFriendsDetailList;
	private FriendsDetail friendsDetail;
	private String tagName;
	/**
	 * Running sums of fnum and online across all groups; a non-numeric value makes
	 * Integer.parseInt throw NumberFormatException, which ends the parse.
	 */
	private int totalFriends=0;
	private int totalOnline=0;
	private boolean inRowValue=false;
	private boolean inDRowValue=false;
	private boolean inDetail=false;
	private boolean inLoopRowValue=false;
	/**
	 * Passed to each FriendsDetail created for a DRowValue.
	 */
	private Context context;
	
	public FriendsListXmlHandler(Context context){
		this.context=context;
	}
	public List<FriendsListModel> getFriendsList(){
		return friendsList;
	}
	
	public void setFriendsList(List<FriendsListModel>friendsList){
		this.friendsList=friendsList;
	}
	
	public void characters(char[] ch,int start,int length )throws SAXException{
		String tem=new String(ch, start, length);
		if(inRowValue){
			if(tagName.equals("userid")){
				friendsGroup.setUserId(tem);
			}else if(tagName.equals("groupid")){
				friendsGroup.setGroupId(tem);
			}else if(tagName.equals("groupname")){
				friendsGroup.setGroupName(tem);
			}else if(tagName.equals("fnum")){
				// Example: groups with fnum 3 and 5 give a total of 8 on the aggregate entry.
				totalFriends+=Integer.parseInt(tem);
				friendsGroup.setFriendsCount(tem);
			}else if(tagName.equals("online")){
				totalOnline+=Integer.parseInt(tem);
				friendsGroup.setOnlineCount(tem);
			}
	}
		if(inDRowValue){
			if(tagName.equals("duserid")){
				friendsDetail.setUserId(tem);
			}else if(tagName.equals("pic")){
				friendsDetail.setPhoto(tem);
			}else if(tagName.equals("dname")){
				friendsDetail.setName(tem);
			}else if(tagName.equals("donline")){
				friendsDetail.setOnlineStatus(tem);
			}else if(tagName.equals("dtitle")){
				friendsDetail.setSchool(tem);
			}
			
		}
	}
	
	public void endDocument()throws SAXException{
		// Runs after every Detail has been read, so the aggregate sees the rows of all groups;
		// allFriends already sits first in the list.
		allFriends.setFriendsDetailList(allFriendsDetailList);
		allFriendGroup.setFriendsCount(String.valueOf(totalFriends));
		allFriendGroup.setOnlineCount(String.valueOf(totalOnline));
		// The aggregate gets a fixed display name rather than one read from the document.
		allFriendGroup.setGroupName("全部好友");
		allFriends.setFriendsGroup(allFriendGroup);
		
	}
	
	public void endElement(String uri,String localName,String qName)throws SAXException{
		tagName=localName;
		if(tagName.equals("Detail")){
			inDetail=false;
			friendsModel.setFriendsDetailList(friendsDetailList);
			// Rows are added to the aggregate list as well, so a friend listed in two groups
			// appears twice there.
			allFriendsDetailList.addAll(friendsDetailList);
		}else if(tagName.equals("DRowValue")){
			inDRowValue=false;
			friendsDetailList.add(friendsDetail);
		}else if(tagName.equals("RowValue")){
			inRowValue=false;
			friendsModel.setFriendsGroup(friendsGroup);
		}else if(tagName.equals("LoopRowValue")){
			inLoopRowValue=false;
			// Group entries follow the aggregate in document order.
			friendsList.add(friendsModel);
		}
		
		tagName="";
	}
	
	public void startDocument()throws SAXException{
		friendsList=new ArrayList<FriendsListModel>();
		allFriends=new FriendsListModel();
		allFriendGroup=new FriendsGroup();
		allFriendsDetailList=new ArrayList<FriendsDetail>();
		// first entry is the aggregate of all groups, filled in endDocument
		friendsList.add(allFriends);
	}
	
	public void startElement(String uri,String localName,String qName,Attributes attributes)throws SAXException{
		tagName=localName;
		if(tagName.equals("Detail")){
			inDetail=true;
			friendsDetailList=new ArrayList<FriendsDetail>();
		}else if(tagName.equals("RowValue")){
			inRowValue=true;
			friendsGroup=new FriendsGroup();
		}else if(tagName.equals("LoopRowValue")){
			inLoopRowValue=true;
			friendsModel=new FriendsListModel();
		}else if(tagName.equals("DRowValue")){
			inDRowValue=true;
			friendsDetail=new FriendsDetail(context);
		}
		
		
	}
}
