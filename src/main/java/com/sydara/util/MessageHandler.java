/*
 * SAX callbacks that turn a list response into MessageModel objects. Each RowValue element opens a
 * new model, child elements such as stid, uid and content fill its fields through characters, and
 * the closing RowValue appends the model to the list created in startDocument. tagName carries the
 * current element between callbacks and is cleared at every end tag. Parsing replaces whatever
 * list setMessageList installed beforehand, so read the results through getMessageList afterwards.
 */
package com.sydara.util;

import com.sydara.model.MessageModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MessageHandler extends DefaultHandler {
    private List<MessageModel> messageList;
    private MessageModel message;
    private String tagName;
    /**
     * Collects content text across several characters calls, since a SAX parser may deliver one
     * element's text in pieces. It is cleared when a content element starts.
     */
    private StringBuilder contentBuilder = new StringBuilder();

    public List<MessageModel> getMessageList()
    {
        return messageList;
    }

    public void setMessageList(List<MessageModel> messageList) 
    {
        this.messageList = messageList;
    }
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException 
    {
        String tem = new String(ch, start, length);
        if (tagName.equals("stid")) 
        {
            message.setStId(tem);
        }
        else if (tagName.equals("spid")) 
        {
            message.setSpId(tem);
        }
        else if (tagName.equals("uid")) 
        {
            message.setuId(tem);
        }
        else if (tagName.equals("puid")) 
        {
            message.setPuId(tem);
        }
        else if (tagName.equals("uname"))
        {
            message.setuName(tem);
        }
        else if (tagName.equals("pname"))
        {
            message.setpName(tem);
        }
        else if (tagName.equals("upic")) 
        {
            message.setuPic(tem);
        }
        else if (tagName.equals("ppic")) 
        {
            message.setpPic(tem);
        }
        else if (tagName.equals("ctime")) 
        {
            message.setcTime(tem);
        }
        else if (tagName.equals("content")) 
        {
            // The whole text so far is written each time, so the last call leaves the full value:
            // for pieces "Hel" and "lo", the model gets "Hel" and then "Hello". The other fields
            // are set from each piece alone.
            contentBuilder.append(tem);
            message.setContent(contentBuilder.toString());
        }
        else if (tagName.equals("status")) 
        {
            message.setStatus(tem);
        }
    }
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException 
    {
        // The closing element's local name is checked, so only the end of a RowValue adds the
        // model. The model is added by reference, after all its child fields have been filled.
        tagName = localName;
        if (tagName.equals("RowValue")) 
        {
            messageList.add(message);
        }
        tagName = "";
    }
    @Override
    public void startDocument() throws SAXException 
    {
        // A new list for each document means a handler reused for a second parse starts empty
        // instead of adding to the first result.
        messageList = new ArrayList<MessageModel>();
    }
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) 
            throws SAXException
    {
        tagName = localName;
        if (tagName.equals("RowValue")) 
        {
            // A field element before the first RowValue finds message still null and throws a
            // NullPointerException in characters. A field element between rows writes into the
            // previous row's model.
            message = new MessageModel();
        }
        if (tagName.equals("content"))
        {
            contentBuilder.setLength(0);
        }
    }
}
