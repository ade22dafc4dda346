/*
 * SAX handler that reads update details into an UpdateInfoModel created when the android element
 * opens and returned by getUpdateInfo. version and versionName take their text directly. downurl
 * and content gather chunks in string fields. downUrl is cleared at each downurl start and written
 * to the model on every chunk, while content is written only when its element ends and is then
 * cleared.
 */
package com.sydara.util;

import com.sydara.model.UpdateInfoModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateInfoXmlHandler extends DefaultHandler{
	private UpdateInfoModel updateInfo;
	private String tagName;
	private String content="";
	private String downUrl="";
	public UpdateInfoModel getUpdateInfo() {
		return updateInfo;
	}



	public void setUpdateInfo(UpdateInfoModel updateInfo) {
		this.updateInfo = updateInfo;
	}



	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tem = new String(ch,start,length);
		if(tagName.equals("version")){
			updateInfo.setVersionCode(tem);
		}else if(tagName.equals("downurl")){
			downUrl+=tem;
			updateInfo.setDownloadUrl(downUrl);
		}else if(tagName.equals("versionName")){
			updateInfo.setVersionName(tem);
		}else if(tagName.equals("content")){
			// Chunks are appended because long or escaped text can arrive in several SAX calls;
			// the download URL is accumulated the same way; other fields keep only the last chunk.
			content+=tem;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName;
		if(tagName.equals("content")){
			updateInfo.setContent(content);
			content="";
		}
		// Clearing the tag stops whitespace after an end tag from reaching any branch.
		tagName="";
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if(tagName.equals("android")){
			updateInfo = new UpdateInfoModel();
		}else if(tagName.equals("downurl")){
			downUrl="";
		}
	}

}
