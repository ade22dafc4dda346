/*
 * Turns a list-style XML response into FaqModel objects, one per RowValue element. startDocument
 * creates the list, and startElement opens a model at RowValue and clears the title buffer at
 * title. characters maps each known tag's text to a model field, and endElement adds the model
 * when RowValue closes.
 */
package com.sydara.util;

import com.sydara.model.FaqModel;
import com.umeng.common.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetFaqListXmlHandler extends DefaultHandler {
	private List<FaqModel> faqList;
	private FaqModel faq;
	private String tagName;
	/**
	 * Title text may arrive split over several characters calls; chunks build up here and the
	 * title is set to the full text so far.
	 */
	private StringBuilder titleText = new StringBuilder();

	public List<FaqModel> getFaqList() {
		return faqList;
	}

	public void setFaqList(List<FaqModel> faqList) {
		this.faqList = faqList;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tem = new String(ch, start, length);
		// The faq check skips text that arrives before the first RowValue opens, when no model
		// exists yet.
		if (tem != null && faq != null) {
			if (tagName.equals("tid")) {
				faq.settId(tem);
			} else if (tagName.equals("user_id")) {
				faq.setUserId(tem);
			} else if (tagName.equals("name")) {
				faq.setUserName(tem);
			} else if (tagName.equals("pic")) {
				faq.setPic(tem);
			} else if (tagName.equals("title")) {
				titleText.append(tem);
				faq.setTitle(titleText.toString());
			} else if (tagName.equals("subject_name")) {
				faq.setSubjectName(tem);
			} else if (tagName.equals("status")) {
				faq.setStatus(tem);
			} else if (tagName.equals("haveimg")) {
				faq.setHaveImg(tem);
			} else if (tagName.equals("showname")) {
				faq.setShowName(tem);
			} else if (tagName.equals("createtime")) {
				faq.setTime(tem);
			} else if (tagName.equals("isa_count")) {
				faq.setAtCount(tem);
			} else if (tagName.equals("isa")) {
				faq.setIsAt(tem);
			} else if (tagName.equals("qtype")) {
				faq.setqType(tem);
			} else if (tagName.equals("mintime")) {
				faq.setMinTime(tem);
			} else if (tagName.equals("top")) {
				faq.setTop(tem);
			} else if (tagName.equals("tuid")) {
				faq.settUid(tem);
			} else if (tagName.equals("type")) {
				faq.setType(tem);
			} else if (tagName.equals("aqid")) {// 解析回答id
				faq.setAqid(tem);
			} else if (tagName.equals("score")) {
				faq.setScore(tem);
			}else if (tagName.equals("tops")) {
				// The tops text is logged and then parsed as an int; text that is not a plain
				// decimal integer, such as " 3" or "", makes Integer.parseInt throw
				// NumberFormatException, which ends the parse.
				Log.e("GetFaqListXmlHandler", tagName+"=="+tem);
				faq.setCommentCount(Integer.parseInt(tem));
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName;
		if (tagName.equals("RowValue")) {
			faqList.add(faq);
		}
		// Cleared so text outside any element matches no tag.
		tagName = "";
	}

	@Override
	public void startDocument() throws SAXException {
		faqList = new ArrayList<FaqModel>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("RowValue")) {
			faq = new FaqModel();
		}
		if (tagName.equals("title")) {
			titleText.setLength(0);
		}
	}

}
