/*
 * Builds a list of CommentModel objects, one per RowValue element. startDocument makes the list,
 * and startElement opens a new model at each RowValue and empties the content buffer at each
 * content tag. characters copies text into the model by the current tag, and endElement appends
 * the model when its RowValue closes.
 */
package com.sydara.util;

import com.sydara.model.CommentModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析评论列表信息的xml
 * 
 * */
public class GetCommentsListXmlHandler extends DefaultHandler {
	private List<CommentModel> commentList;
	private CommentModel comment;
	private String tagName;
	/**
	 * SAX can deliver one element's text in several characters calls, so content text is gathered
	 * here and the model gets the running total after each chunk.
	 */
	private StringBuilder content = new StringBuilder();

	public List<CommentModel> getCommentList() {
		return commentList;
	}

	/**
	 * Any list set here is replaced when startDocument runs.
	 */
	public void setCommentList(List<CommentModel> commentList) {
		this.commentList = commentList;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tem=new String(ch,start,length);
		if(tagName.equals("comment_id")){
			comment.setCommentId(tem);
		}else if(tagName.equals("user_id")){
			comment.setUserId(tem);
		}else if(tagName.equals("name")){
			comment.setName(tem);
		}else if (tagName.equals("reply_comment_id")) {
			comment.setReplyCommendId(tem);
		}else if (tagName.equals("reply_uid")) {
			comment.setReplyUserId(tem);
		}else if (tagName.equals("weibo_id")) {
			comment.setWeiboId(tem);
		}else if (tagName.equals("content")) {
			content.append(tem);
			comment.setContent(content.toString());
		}else if (tagName.equals("ctime")) {
			comment.setTime(tem);
		}else if (tagName.equals("isdel")) {
			comment.setIsDel(tem);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName=localName;
		if(tagName.equals("RowValue")){
			commentList.add(comment);
		}
		// Reset so text after a closing tag matches no field.
		tagName="";
	}

	@Override
	public void startDocument() throws SAXException {
		commentList=new ArrayList<CommentModel>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName=localName;
		if (tagName.equals("RowValue")) {
			comment=new CommentModel();
		}
		if (tagName.equals("content")) {
			content.setLength(0);
		}
	}
	
}
