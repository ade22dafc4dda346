/*
 * Mutable holder for the opening message of a thread and its poster's profile. Every value is a
 * string; setters store values unchanged and getters return them, so an unset field is null.
 */
package com.sydara.model;

/**
 * The first message of a left-message thread, with its poster.
 */
public class MessageTitle {
    private String msgId;
    private String userId;
    private String time;
    private String content;
    private String userName;
    /**
     * headPhoto holds the poster's picture as text, and this class neither loads nor checks it.
     */
    private String headPhoto;
    private String gender;
    /**
     * Age is a string, so any comparison or arithmetic needs parsing by the caller.
     */
    private String age;
    /**
     * The city is stored as given, and may stay null when it is not set.
     */
    private String city;
    /**
     * A field with the same name spId appears on MessageDetail. It is stored and returned here
     * unchanged.
     */
    private String spId;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSpId() {
        return spId;
    }

    public void setSpId(String spId) {
        this.spId = spId;
    }
}
