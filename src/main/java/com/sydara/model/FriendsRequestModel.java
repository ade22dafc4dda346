/*
 * Mutable holder for one friend request or request message, with all values kept as strings.
 * Setters store values unchanged and getters return them, so an unset field is null.
 */
package com.sydara.model;

/**
 * One friend request or request message, with the contact who sent it.
 */
public class FriendsRequestModel {
    private String requestId;
    /**
     * The request type is text, and nothing here interprets it. The same class therefore carries
     * both requests and messages, and readers must branch on this value.
     */
    private String requestType;
    private String contactId;
    private String contactName;
    private String photo;
    private String content;
    /**
     * taskId is stored as given and may stay null when the request refers to no task.
     */
    private String taskId;
    /**
     * The time is kept as received, with no format enforced.
     */
    private String time;
    /**
     * The contact's gender is text whose values are not interpreted by this class.
     */
    private String gender;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
