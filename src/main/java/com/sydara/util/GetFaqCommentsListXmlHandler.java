/*
 * Builds a list of FaqCommentModle objects, one per RowValue element. startDocument makes the
 * list, and startElement starts a model at RowValue and clears the content buffer at content.
 * characters fills fields by the current tag, and endElement appends the model when RowValue
 * closes.
 */
package com.sydara.util;

import android.content.Context;

import com.sydara.model.FaqCommentModle;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetFaqCommentsListXmlHandler extends DefaultHandler {
	private List<FaqCommentModle> commentsList;
	private FaqCommentModle comment;
	private String tagName;
	/**
	 * Content text may come in several characters calls, so chunks are appended here and the
	 * model's content is reset to the whole text so far after each one.
	 */
	private StringBuilder contentText = new StringBuilder();
	private Context context;
	
	public GetFaqCommentsListXmlHandler(Context context){
		this.context=context;
	}

	public List<FaqCommentModle> getCommentList() {
		return commentsList;
	}

	/**
	 * Any list passed here is replaced when startDocument runs.
	 */
	public void setCommentList(List<FaqCommentModle> commentList) {
		this.commentsList = commentList;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tem=new String(ch,start,length);
		if(tagName.equals("tid")){
			comment.settId(tem);
		}else if(tagName.equals("postuserid")){
			comment.setPostUserId(tem);
		}else if (tagName.equals("yescount")) {
			comment.setYesCount(tem);
		}else if (tagName.equals("nocount")) {
			comment.setNoCount(tem);
		}else if (tagName.equals("name")) {
			comment.setPostUserName(tem);
		}else if (tagName.equals("pic")) {
			comment.setPostUserPicUrl(tem);
		}else if (tagName.equals("createtime")) {
			comment.setCreateTime(tem);
		}else if (tagName.equals("haspic")) {
			comment.setHaspic(tem);
		}else if (tagName.equals("content")) {
			contentText.append(tem);
			comment.setContent(contentText.toString());
		}else if (tagName.equals("picurl")) {
			comment.setCommentPicUrl(tem);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName=localName;
		if(tagName.equals("RowValue")){
			commentsList.add(comment);
		}
		// Clearing the tag name keeps whitespace after a closing tag from overwriting the last
		// field read.
		tagName="";
	}

	@Override
	public void startDocument() throws SAXException {
		commentsList=new ArrayList<FaqCommentModle>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName=localName;
		if (tagName.equals("RowValue")) {
			comment=new FaqCommentModle();
		}
		if (tagName.equals("content")) {
			contentText.setLength(0);
		}
	}
	
}
