/*
 * Holds one visitor entry as plain strings. The time, the friend flag, the gender and the online
 * status are all text that setters store unchanged, so callers compare them as strings.
 */
package com.sydara.model;

/**
 * One visitor of the user's page, with the visit time and whether the visitor is a friend.
 */
public class VisitorModel {
    private String userId;
    /**
     * The visit time as received; nothing here parses it.
     */
    private String time;
    /**
     * A string flag, not a boolean.
     */
    private String isFriend;
    private String name;
    private String headPhoto;
    private String gender;
    /**
     * Text as received; nothing here maps it to a fixed set of values.
     */
    private String onLineStatus;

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

    public String getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(String isFriend) {
        this.isFriend = isFriend;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getOnLineStatus() {
        return onLineStatus;
    }

    public void setOnLineStatus(String onLineStatus) {
        this.onLineStatus = onLineStatus;
    }
}
