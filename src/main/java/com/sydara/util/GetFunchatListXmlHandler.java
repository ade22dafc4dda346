/*
 * Builds a list of FunchatModel entries, one per RowValue element, each holding one set of fields
 * plus a second set read from tags prefixed k_. startDocument makes the list, and startElement
 * starts a model at RowValue and clears the shared text buffer at opcontent or k_content.
 * characters routes text to setters by the current tag, and endElement appends the model when
 * RowValue closes.
 */
package com.sydara.util;

import com.sydara.model.FunchatModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析获取趣聊列表信息的xml
 * 
 * */
public class GetFunchatListXmlHandler extends DefaultHandler {
	private List<FunchatModel> funchatList;
	private FunchatModel funchat;
	private String tagName;
	/**
	 * One buffer serves both opcontent and k_content. Because startElement empties it at each of
	 * those tags, k_content text starts fresh even after opcontent filled it: opcontent "ab"
	 * followed by k_content "cd" gives setOpContent("ab") and setkContent("cd").
	 */
	private StringBuilder opContentBuf = new StringBuilder();

	public List<FunchatModel> getFunchatList() {
		return funchatList;
	}

	public void setFunchatList(List<FunchatModel> funchatList) {
		// Replaced by the new list made in startDocument.
		this.funchatList = funchatList;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tem = new String(ch, start, length);
		// The tag name set by startElement picks the setter; text under tags not listed here is
		// ignored.
		if (tagName.equals("oid")) {
			funchat.setId(tem);
		} else if (tagName.equals("opcontent")) {
			opContentBuf.append(tem);
			funchat.setOpContent(opContentBuf.toString());
		} else if (tagName.equals("op_time")) {
			funchat.setOpTime(tem);
		} else if (tagName.equals("contact_id")) {
			funchat.setContactId(tem);
		} else if (tagName.equals("contact_name")) {
			funchat.setContactName(tem);
		} else if (tagName.equals("pic")) {
			funchat.setPic(tem);
		} else if (tagName.equals("wcomment")) {
			funchat.setwComments(tem);
		} else if (tagName.equals("transpond_id")) {
			funchat.setTranspondId(tem);
		} else if (tagName.equals("transpond")) {
			funchat.setTranspond(tem);
		} else if (tagName.equals("wtype")) {
			funchat.setWtype(tem);
		} else if (tagName.equals("type_data")) {
			// The type_data text is stored as the large image, next to smallpic and minipic.
			funchat.setImgBig(tem);
		} else if (tagName.equals("smallpic")) {
			funchat.setImgSmall(tem);
		} else if (tagName.equals("minipic")) {
			funchat.setImgMini(tem);
		} else if (tagName.equals("k_userid")) {
			funchat.setkUserId(tem);
		} else if (tagName.equals("k_oid")) {
			funchat.setkId(tem);
		} else if (tagName.equals("k_content")) {
			opContentBuf.append(tem);
			funchat.setkContent(opContentBuf.toString());
		} else if (tagName.equals("k_consmallpic")) {
			funchat.setkImgSmall(tem);
		} else if (tagName.equals("k_conpic")) {
			funchat.setkImgBig(tem);
		} else if (tagName.equals("k_conminipic")) {
			funchat.setkImgMini(tem);
		} else if (tagName.equals("k_yname")) {
			funchat.setkName(tem);
		} else if (tagName.equals("k_ypic")) {
			funchat.setkPic(tem);
		} else if (tagName.equals("k_ytime")) {
			funchat.setkTime(tem);
		} else if (tagName.equals("k_wcomment")) {
			funchat.setkComment(tem);
		} else if (tagName.equals("k_transpond")) {
			funchat.setkTranspond(tem);
		} else if (tagName.equals("k_isdel")) {
			funchat.setkIsDel(tem);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName;
		if (tagName.equals("RowValue")) {
			funchatList.add(funchat);
		}
		// Cleared so whitespace between elements is not written into the last field read.
		tagName = "";
	}

	@Override
	public void startDocument() throws SAXException {
		funchatList = new ArrayList<FunchatModel>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("RowValue")) {
			funchat = new FunchatModel();
		} else if (tagName.equals("opcontent") || tagName.equals("k_content")) {
			opContentBuf.setLength(0);
		}
	}

}
