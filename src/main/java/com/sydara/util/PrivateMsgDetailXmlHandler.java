/*
 * SAX callbacks that parse a private-message conversation into PrivateMsgDetailModel objects, one
 * per RowValue element. startElement records the element name, creates a model at each RowValue
 * and clears the content buffer. characters fills the current model's field by element name.
 * endElement appends the model when its RowValue closes and then clears the name. The list is
 * created in startDocument, so it replaces any list given through setDetailList.
 */
package com.sydara.util;

import com.sydara.model.PrivateMsgDetailModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PrivateMsgDetailXmlHandler extends DefaultHandler 
{
    private List<PrivateMsgDetailModel> detailList;
    private PrivateMsgDetailModel detail;
    private String tagName;
    /**
     * Holds the current element's text across split characters calls. It is cleared at every start
     * tag, and only content uses it.
     */
    private StringBuilder contentBuilder = new StringBuilder();

    public List<PrivateMsgDetailModel> getDetailList()
    {
        return detailList;
    }

    public void setDetailList(List<PrivateMsgDetailModel> detailList)
    {
        this.detailList = detailList;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        String tem = new String(ch, start, length);
        if (tagName.equals("id")) 
        {
            detail.setId(tem);
        }
        else if (tagName.equals("rootid"))
        {
            detail.setRootId(tem);
        }
        else if (tagName.equals("content")) 
        {
            // For content split as "Hi " and "there", the model gets "Hi " and then "Hi there".
            // The remaining fields take each piece as it is delivered.
            contentBuilder.append(tem);
            detail.setContent(contentBuilder.toString());
        }
        else if (tagName.equals("create_time")) 
        {
            detail.setTime(tem);
        }
        else if (tagName.equals("fuserid")) 
        {
            detail.setFromId(tem);
        }
        else if (tagName.equals("fname")) 
        {
            detail.setFromName(tem);
        }
        else if (tagName.equals("fpic")) 
        {
            detail.setFromPic(tem);
        }
        else if (tagName.equals("tuserid"))
        {
            detail.setToId(tem);
        }
        else if (tagName.equals("tname"))
        {
            detail.setToName(tem);
        }
        else if (tagName.equals("tpic"))
        {
            detail.setToPic(tem);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException 
    {
        // Checks the closing element's local name. Clearing tagName afterwards stops whitespace
        // between elements from overwriting the field just read.
        tagName = localName;
        if (tagName.equals("RowValue")) 
        {
            detailList.add(detail);
        }
        tagName = "";
    }

    @Override
    public void startDocument() throws SAXException
    {
        detailList = new ArrayList<PrivateMsgDetailModel>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException 
    {
        tagName = localName;
        contentBuilder.setLength(0);
        // A field element before the first RowValue finds detail still null, so characters throws
        // a NullPointerException.
        if (tagName.equals("RowValue")) 
        {
            detail = new PrivateMsgDetailModel();
        }
    }

}
