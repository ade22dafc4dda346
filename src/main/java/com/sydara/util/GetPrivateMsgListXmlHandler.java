/*
 * Builds a list of PrivateMsgModel objects, one per RowValue element. startDocument makes the
 * list, and startElement opens a model at RowValue and empties the content buffer at content.
 * characters fills fields by the current tag, and endElement appends the model when RowValue
 * closes.
 */
package com.sydara.util;

import com.sydara.model.PrivateMsgModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析私信列表信息的xml
 * 
 * */
public class GetPrivateMsgListXmlHandler extends DefaultHandler {
	private PrivateMsgModel msg;
	private List<PrivateMsgModel> msgList;
	private String tagName;
	/**
	 * Content text can arrive in several characters calls; chunks are added here and the message
	 * content is set to all text so far, so "he" then "llo" ends as "hello".
	 */
	private StringBuilder contentText = new StringBuilder();

	public List<PrivateMsgModel> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<PrivateMsgModel> msgList) {
		// The list given here is replaced by startDocument.
		this.msgList = msgList;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tem = new String(ch, start, length);
		if (tagName.equals("rootid")) {
			msg.setRootId(tem);
		} else if (tagName.equals("from_uid")) {
			msg.setFromUserId(tem);
		} else if (tagName.equals("to_uid")) {
			msg.setToUserId(tem);
		} else if (tagName.equals("content")) {
			contentText.append(tem);
			msg.setContent(contentText.toString());
		} else if (tagName.equals("create_time")) {
			msg.setTime(tem);
		} else if (tagName.equals("fname")) {
			msg.setFromName(tem);
		} else if (tagName.equals("fpic")) {
			msg.setFromPic(tem);
		} else if (tagName.equals("tname")) {
			msg.setToName(tem);
		} else if (tagName.equals("tpic")) {
			msg.setToPic(tem);
		} else if (tagName.equals("mcount")) {
			msg.setmCount(tem);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName;
		if (tagName.equals("RowValue")) {
			msgList.add(msg);
		}
		// Cleared so text between elements matches no field.
		tagName = "";
	}

	@Override
	public void startDocument() throws SAXException {
		msgList = new ArrayList<PrivateMsgModel>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("RowValue")) {
			msg = new PrivateMsgModel();
		}
		if (tagName.equals("content")) {
			contentText.setLength(0);
		}
	}

}
