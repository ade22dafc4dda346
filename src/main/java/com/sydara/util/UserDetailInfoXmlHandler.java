/*
 * SAX handler that fills a single UserDetailInfo, created in startDocument and read through
 * getUserInfo after parsing. startElement records the current tag, characters passes the text of
 * each known tag to a setter, and endElement clears the tag so whitespace between elements is
 * ignored. Rows and nesting are not tracked, so a tag that appears twice leaves its later value.
 */
package com.sydara.util;

import com.sydara.model.UserDetailInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserDetailInfoXmlHandler extends DefaultHandler {
	private UserDetailInfo userInfo;
	private String tagName;
	private StringBuilder signText = new StringBuilder();

	public UserDetailInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserDetailInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Only the last SAX chunk of each text node is kept, since each setter overwrites; qm joins
		// its chunks.
		String tem = new String(ch, start, length);
		if (tagName.equals("name")) {
			userInfo.setUserName(tem);
		} else if (tagName.equals("sex")) {
			userInfo.setGender(tem);
		} else if (tagName.equals("level")) {
			userInfo.setLevel(tem);
		} else if (tagName.equals("cid")) {
			userInfo.setClassId(tem);
		} else if (tagName.equals("pic")) {
			userInfo.setPic(tem);
		} else if (tagName.equals("age")) {
			userInfo.setAge(tem);
		} else if (tagName.equals("title")) {
			// The title tag fills the school field, and p, c and d below fill province, city and
			// district.
			userInfo.setSchool(tem);
		} 
		else if (tagName.equals("qm")) {
			signText.append(tem);
			userInfo.setSignature(signText.toString());
		} 
		else if (tagName.equals("p")) {
			userInfo.setProvince(tem);
		} 
		else if (tagName.equals("c")) {
			userInfo.setCity(tem);
		} 
		else if (tagName.equals("d")) {
			userInfo.setDistrict(tem);
		} 
		else if (tagName.equals("qq")) {
			userInfo.setQq(tem);
		} 
		else if (tagName.equals("email")) {
			userInfo.setEmail(tem);
		} 
		else if (tagName.equals("birthday")) {
			userInfo.setBirthday(tem);
		}
		else if (tagName.equals("spid")) {
			userInfo.setSpid(tem);
		}
		else if (tagName.equals("scid")) {
			userInfo.setScid(tem);
		}
		else if (tagName.equals("sdid")) {
			userInfo.setSdid(tem);
		}
		
		else if (tagName.equals("loginname")) {
			// loginname fills the account field; tags not listed in this chain are ignored.
			userInfo.setAccount(tem);
		} 
		
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = "";
	}

	@Override
	public void startDocument() throws SAXException {
		userInfo = new UserDetailInfo();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("qm")) {
			// Resetting the buffer at each qm start keeps a second qm element from appending to
			// the first one's text.
			signText.setLength(0);
		}
	}

}
