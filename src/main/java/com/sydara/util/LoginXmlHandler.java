/*
 * SAX callbacks that read a login response. startElement records the current element's local name,
 * characters passes that element's text to a LoginInfoModel setter chosen by the name, and
 * endElement clears the name. startDocument creates a fresh LoginInfoModel for getLoginInfoModel,
 * replacing any model set beforehand. The field values themselves go through static setters called
 * on the LoginInfoModel class, not through that instance.
 */
package com.sydara.util;

import com.sydara.model.LoginInfoModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 处理LoginXml
 */
public class LoginXmlHandler extends DefaultHandler {

    private LoginInfoModel loginInfoModel;
    private String tagName;


    public LoginInfoModel getLoginInfoModel()
    {
        return loginInfoModel;
    }
    public void setLoginInfoModel(LoginInfoModel loginInfoModel)
    {
        this.loginInfoModel = loginInfoModel;
    }
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        String tem = new String(ch, start, length);
        // Matching is exact and case-sensitive on the local name. Unlisted elements, and text
        // arriving while tagName is empty, fall through every branch and are ignored.
        if (tagName.equals("userid"))
        {
            LoginInfoModel.setUserId(tem.trim());
        }
        else if (tagName.equals("classid"))
        {
            LoginInfoModel.setClassId(tem.trim());
        }
        else if (tagName.equals("attstatus"))
        {
            LoginInfoModel.setStatus(tem.trim());
        }
        else if (tagName.equals("username"))
        {
            LoginInfoModel.setUserName(tem.trim());
        }
        else if (tagName.equals("truename"))
        {
            LoginInfoModel.setTrueName(tem.trim());
        }
        else if (tagName.equals("statu"))
        {
            LoginInfoModel.setResultCode(tem.trim());
        }
        else if (tagName.equals("sex"))
        {
            // Unlike the other fields, sex is stored without trimming, so whitespace around the
            // value reaches the model.
            LoginInfoModel.setSex(tem);
        }
    }
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // Clearing the name stops whitespace between a closing tag and the next opening tag from
        // overwriting the value just read.
        tagName = "";
    }
    @Override
    public void startDocument() throws SAXException
    {
        loginInfoModel = new LoginInfoModel();
    }
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
    {
        tagName = localName;
    }
}
