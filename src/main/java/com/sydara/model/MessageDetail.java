/*
 * Mutable holder for one reply in a message thread, with all values kept as strings; an unset
 * field is null.
 */
package com.sydara.model;

/**
 * One reply inside a left-message thread.
 */
public class MessageDetail {
    private String msgId;
    private String content;
    private String userId;
    private String userName;
    /**
     * Gender is text whose values this class does not interpret.
     */
    private String gender;
    /**
     * A field named spId also appears on MessageTitle and MessageModel. It is stored and returned
     * unchanged here.
     */
    private String spId;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSpId() {
        return spId;
    }

    public void setSpId(String spId) {
        this.spId = spId;
    }
}
