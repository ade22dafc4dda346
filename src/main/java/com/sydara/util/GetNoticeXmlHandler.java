/*
 * Builds a list of NoticeModel items, one per RowValue element. startDocument makes the list, and
 * startElement makes a new model at each RowValue. characters writes text to fields by the current
 * tag and gathers content text in a string, which endElement hands to the model and clears when
 * content closes. The close of RowValue appends the model.
 */
package com.sydara.util;

import com.sydara.model.NoticeModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析获取通知列表的xml
 * 
 * */
public class GetNoticeXmlHandler extends DefaultHandler {
	private List<NoticeModel> noticeList;
	private NoticeModel notice;
	private String tagName;
	
	/**
	 * Holds content text across split characters calls; it is set on the model only at the closing
	 * content tag, then reset to "" for the next row.
	 */
	private String content="";
	
	public List<NoticeModel> getNoticeList() {
		return noticeList;
	}

	public void setNoticeList(List<NoticeModel> noticeList) {
		this.noticeList = noticeList;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tem=new String(ch,start,length);
		if(tagName.equals("id")){
			notice.setNoticeId(tem);
		}else if(tagName.equals("to_uid")){
			notice.setToUid(tem);
		}else if (tagName.equals("op_mode")) {
			notice.setOpMode(tem);
		}else if (tagName.equals("create_time")) {
			notice.setCreateTime(tem);
		}else if (tagName.equals("task_id")) {
			notice.setTaskId(tem);
		}else if (tagName.equals("content")) {
			content+=tem;
		}else if (tagName.equals("task_name")) {
			notice.setTaskName(tem);
		}else if (tagName.equals("task_pic")) {
			notice.setTaskPic(tem);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName=localName;
		if(tagName.equals("RowValue")){
			noticeList.add(notice);
		}
		if (tagName.equals("content")) {
			notice.setContent(content);
			content="";
		}
		// Cleared so text after a closing tag matches no field.
		tagName="";
	}

	@Override
	public void startDocument() throws SAXException {
		noticeList=new ArrayList<NoticeModel>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName=localName;
		if (tagName.equals("RowValue")) {
			notice=new NoticeModel();
		}
	}

}
