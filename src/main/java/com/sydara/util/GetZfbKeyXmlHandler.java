/*
 * Fills the static fields of PartnerConfig from a SAX parse: startElement records the current
 * element's local name, characters copies that element's text into the matching field, and
 * endElement clears the name so text between elements is ignored.
 */
package com.sydara.util;

import android.util.Log;

import com.sydara.zhifubao.PartnerConfig;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetZfbKeyXmlHandler extends DefaultHandler
{
	private String tagName;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		String tem = new String(ch, start, length);

		// Each call assigns rather than appends, so if the parser splits one element's text, only
		// its last chunk is kept.
		if(tagName.equals("notify_url"))
		{
			PartnerConfig.NOTIFY = tem;
		}
		else if(tagName.equals("partner"))
		{
			PartnerConfig.PARTNER = tem;
		}
		else if(tagName.equals(PartnerConfig.KEY_RSA_ALIPAY_PUBLIC))
		{
			PartnerConfig.RSA_ALIPAY_PUBLIC = tem;
		}
		else if(tagName.equals("rsaprivate"))
		{
			PartnerConfig.RSA_PRIVATE = tem;
		}
		else if(tagName.equals("seller"))
		{
			PartnerConfig.SELLER = tem;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName;
		Log.e("GetZfbKeyXmlHandler","localName=="+localName);
		Log.e("GetZfbKeyXmlHandler","uri=="+uri);
		Log.e("GetZfbKeyXmlHandler","qName=="+qName);
		tagName = "";
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
							 Attributes attributes) throws SAXException {
		tagName = localName;
		tagName.equals("RowValue");
	}


	public String getResult()
	{
		// "1" when PartnerConfig.isNull() still holds after parsing, "0" otherwise.
		return (PartnerConfig.isNull()?"1":"0");
	}
}
