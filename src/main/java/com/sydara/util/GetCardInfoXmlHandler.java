/*
 * SAX handler that fills one CardInfoModel from a card response. A RowValue start tag creates the
 * model, and characters copies type, tscore, task_data, Jtianguo and Ttianguo text into it. Every
 * end tag blanks the tag, so text between elements is ignored. With several RowValue records, only
 * the last model remains.
 */
package com.sydara.util;

import com.sydara.model.CardInfoModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetCardInfoXmlHandler extends DefaultHandler {
	private CardInfoModel cardInfo;
	private String tagName;
	
	public CardInfoModel getCardInfo(){
		return cardInfo;
	}
	
	public void setCardInfo(CardInfoModel cardInfo){
		this.cardInfo=cardInfo;
	}

	public void characters(char[] ch,int start,int length)throws SAXException{
		String tem=new String(ch, start, length);
		if(tagName.equals("type")){
			cardInfo.setCardType(tem);
		}else if(tagName.equals("tscore")){
			cardInfo.setTgCount(tem);
		}else if(tagName.equals("task_data")){
			cardInfo.setCardDay(tem);
		}else if(tagName.equals("Jtianguo")){
			cardInfo.setTodayTg(tem);
		}else if(tagName.equals("Ttianguo")){
			cardInfo.setTomorrowTg(tem);
		}
		
	}
	public void endElement(String uri,String localName,String qName)throws SAXException{
		tagName="";
		
	}
	
	public void startElement(String uri,String localName,String qName,Attributes atts)throws SAXException{
		tagName=localName;
		if(tagName.equals("RowValue")){
			// Replaces any model passed to setCardInfo.
			cardInfo=new CardInfoModel();
		}
		
	}

}
