/*
 * SAX callbacks that build a list of conversations, each a MessageInfoModel holding one
 * MessageTitle and a list of MessageDetail replies. The expected nesting is a LoopRowValue around
 * a RowValue for the title and a Detail element whose DRowValue children are the replies.
 * startElement creates the matching object and sets a flag, characters fills whichever object's
 * flag is set, by element name, and endElement attaches the finished object to its parent. Detail
 * and RowValue must sit inside LoopRowValue, and DRowValue inside Detail, because the objects they
 * attach to are only created at those start tags.
 */
package com.sydara.util;

import com.sydara.model.MessageDetail;
import com.sydara.model.MessageInfoModel;
import com.sydara.model.MessageTitle;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MessageXmlHandler extends DefaultHandler 
{
    /**
     * Flags for the open section. characters reads only inRowValue and inDRowValue, and the same
     * field name, such as stid or content, goes to different setters depending on which flag is
     * set.
     */
    private boolean inDetail = false;
    private boolean inRowValue = false;
    private boolean inLoopRowValue = false;
    private boolean inDRowValue = false;
    private List<MessageInfoModel> messageList;
    private MessageInfoModel message;
    private MessageTitle msgTitle;
    private List<MessageDetail> detailList;
    private MessageDetail msgDetail;
    private String tagName;
    /**
     * Reset at every start tag, so it only holds text of the current element. The title's content
     * is accumulated here across split characters calls.
     */
    private StringBuilder contentBuf = new StringBuilder();

    public List<MessageInfoModel> getMessageList()
    {
        return messageList;
    }
    public void setMessageList(List<MessageInfoModel> messageList)
    {
        this.messageList = messageList;
    }
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        String tem = new String(ch, start, length);
        // This check and the one for inDRowValue are separate rather than else-if. If a DRowValue
        // were nested inside a RowValue, one stid would be written to both the title and the
        // detail.
        if (inRowValue)
        {
            if (tagName.equals("stid")) 
            {
                msgTitle.setMsgId(tem);
            } 
            else if (tagName.equals("cid")) 
            {
                msgTitle.setUserId(tem);
            } 
            else if (tagName.equals("ctime")) 
            {
                msgTitle.setTime(tem);
            } 
            else if (tagName.equals("content")) 
            {
                contentBuf.append(tem);
                msgTitle.setContent(contentBuf.toString());
            } 
            else if (tagName.equals("cname")) 
            {
                msgTitle.setUserName(tem);
            } 
            else if (tagName.equals("pic")) 
            {
                msgTitle.setHeadPhoto(tem);
            } 
            else if (tagName.equals("sex")) 
            {
                msgTitle.setGender(tem);
            } 
            else if (tagName.equals("age")) 
            {
                msgTitle.setAge(tem);
            } 
            else if (tagName.equals("pro")) 
            {
                msgTitle.setCity(tem);
            }
            else if (tagName.equals("spid")) 
            {
                msgTitle.setSpId(tem);
            }
        }
        if (inDRowValue) 
        {
            if (tagName.equals("stid")) 
            {
                msgDetail.setMsgId(tem);
            } 
            else if (tagName.equals("content")) 
            {
                // Reply content is set from each piece directly rather than through contentBuf, so
                // each characters call replaces the value instead of extending it.
                msgDetail.setContent(tem);
            } 
            else if (tagName.equals("cid")) 
            {
                msgDetail.setUserId(tem);
            } 
            else if (tagName.equals("cname")) 
            {
                msgDetail.setUserName(tem);
            } 
            else if (tagName.equals("sex")) 
            {
                msgDetail.setGender(tem);
            }
            else if (tagName.equals("spid")) 
            {
                msgDetail.setSpId(tem);
            }
        }
    }
    @Override
    public void endDocument() throws SAXException 
    {
        // Delegates to the default handler and adds nothing of its own.
        super.endDocument();
    }
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException 
    {
        // Worked example: LoopRowValue, RowValue with stid 5, then Detail, DRowValue with stid 7,
        // all closed in order. This yields one MessageInfoModel whose title has message id 5 and
        // whose detail list holds one MessageDetail with id 7.
        tagName = localName;
        if (tagName.equals("Detail")) 
        {
            inDetail = false;
            // The list is attached when Detail closes, and replies added earlier at each closing
            // DRowValue are already in it.
            message.setDetailList(detailList);
        } 
        else if (tagName.equals("DRowValue")) 
        {
            inDRowValue = false;
            detailList.add(msgDetail);
        } 
        else if (tagName.equals("RowValue")) 
        {
            inRowValue = false;
            message.setTitle(msgTitle);
        } 
        else if (tagName.equals("LoopRowValue"))
        {
            inLoopRowValue = false;
            // Added by reference once the whole block has closed, so the title and details
            // attached earlier are part of the listed object.
            messageList.add(message);
        }
        tagName = "";
    }
    @Override
    public void startDocument() throws SAXException
    {
        // Creates a fresh list for each parse, discarding anything passed to setMessageList before
        // parsing.
        messageList = new ArrayList<MessageInfoModel>();
    }
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) 
            throws SAXException 
    {
        tagName = localName;
        contentBuf.setLength(0);
        if (tagName.equals("Detail")) 
        {
            inDetail = true;
            detailList = new ArrayList<MessageDetail>();
        } 
        else if (tagName.equals("RowValue"))
        {
            inRowValue = true; 
            msgTitle = new MessageTitle();
        } 
        else if (tagName.equals("LoopRowValue")) 
        {
            inLoopRowValue = true;
            message = new MessageInfoModel();
        } 
        else if (tagName.equals("DRowValue")) 
        {
            inDRowValue = true;
            msgDetail = new MessageDetail();
        }
    }
}
