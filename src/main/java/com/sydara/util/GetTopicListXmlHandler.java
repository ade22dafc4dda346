/*
 * Builds a list of TopicModel from a SAX stream of RowValue elements. startDocument creates the
 * list, and startElement records the current element's local name and clears the text buffer. Each
 * RowValue start creates a new topic, characters stores the buffered text in the field that
 * matches the current element, and the end of RowValue appends the topic to the list. getTopicList
 * is read after parsing ends.
 */
package com.sydara.util;

import com.sydara.model.TopicModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析获取话题列表的xml
 * 
 * */
public class GetTopicListXmlHandler extends DefaultHandler {
	private List<TopicModel> topicList;
	private TopicModel topic;
	private String tagName;
	/**
	 * Collects all text of the current element, since SAX may split that text across several
	 * characters calls.
	 */
	private StringBuilder text = new StringBuilder();

	public List<TopicModel> getTopicList() {
		return topicList;
	}

	public void setTopicList(List<TopicModel> topicList) {
		// Any list set here is replaced when the next parse starts.
		this.topicList = topicList;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The field is set again with the whole text so far on each call, so split text ends
		// complete; for example, chunks "Hel" and "lo" set the title to "Hel" and then to "Hello".
		text.append(ch, start, length);
		String tem = text.toString();
		if (tagName.equals("id")) {
			topic.setTopicId(tem);
		} else if (tagName.equals("title")) {
			topic.setTitle(tem);
		} else if (tagName.equals("smalltitle")) {
			topic.setSmallTitle(tem);
		} else if (tagName.equals("recommend")) {
			topic.setRecommend(tem);
		} else if (tagName.equals("tcount")) {
			topic.settCount(tem);
		} else if (tagName.equals("ctime")) {
			topic.setcTime(tem);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Uses the local name, which matches the element names above only when the parser reports
		// local names.
		tagName = localName;
		if (tagName.equals("RowValue")) {
			// Adds the topic whose children were filled since its RowValue began.
			topicList.add(topic);
		}
		// Cleared so text between elements is not taken for a field.
		tagName = "";
	}

	@Override
	public void startDocument() throws SAXException {
		// A fresh list per document, so parsing a second document with this handler drops the
		// first one's results.
		topicList = new ArrayList<TopicModel>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		// Clears the buffer so the text of one element never carries over into the next.
		text.setLength(0);
		if (tagName.equals("RowValue")) {
			// Every child field read after this goes into this new topic until the next RowValue
			// starts.
			topic = new TopicModel();
		}
	}

}
