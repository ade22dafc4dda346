/*
 * SAX handler that turns a stream of RowValue records into a list of DrawCommentModel objects, one
 * per record. startDocument creates the list. startElement notes the current local tag and opens a
 * new model at each RowValue, and characters routes text to the model field that matches that tag.
 * endElement appends the finished model and blanks the tag, so text between elements matches no
 * field. The model, tag and content buffer are shared between callbacks, so an instance parses one
 * document at a time.
 */
package com.sydara.util;

import com.sydara.model.DrawCommentModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DrawPicCommentXmlHandler extends DefaultHandler {
	private DrawCommentModel comment;
	private List<DrawCommentModel>commentList;
	private  String tagName;
	/**
	 * Replaced at each content start tag, so the text of one comment never leaks into the next.
	 */
	private StringBuilder contentText=new StringBuilder();
	
	public List<DrawCommentModel> getCommentList(){
		return commentList;
	}
	
	public void setCommentList(List<DrawCommentModel>commentList){
		this.commentList=commentList;
	}
	/**
	 * Each text chunk overwrites the matching field, so a value split across several characters
	 * calls keeps only its last chunk; content is the exception and joins all of its chunks.
	 */
	public void characters(char[] ch, int start, int length)throws SAXException{
		String tem=new String(ch, start, length);
		if(tagName.equals("tid")){
			comment.setCommentId(tem);
		}else if(tagName.equals("picid")){
			comment.setPicId(tem);
		}else if(tagName.equals("user_id")){
			comment.setUserId(tem);
		}else if(tagName.equals("name")){
			comment.setName(tem);
		}else if(tagName.equals("user_pic")){
			comment.setPicPath(tem);
		}else if(tagName.equals("content")){
			contentText.append(tem);
			comment.setContent(contentText.toString());
		}else if(tagName.equals("createtime")){
			comment.setTime(tem);
		}
		
	}
	
	public void startDocument()throws SAXException{
		commentList=new ArrayList<DrawCommentModel>();
		
	}
	
	public void startElement(String uri, String localName, String qName,
			Attributes attributes)throws SAXException{
		tagName=localName;
		if(tagName.equals("RowValue")){
			comment=new DrawCommentModel();
		}
		if(tagName.equals("content")){
			contentText=new StringBuilder();
		}
		
		
	}
	
	public void endElement(String uri,String localName,String qName)throws SAXException{
		tagName=localName;
		if(tagName.equals("RowValue")){
			commentList.add(comment);
		}
		
		tagName="";
		
	}

}
