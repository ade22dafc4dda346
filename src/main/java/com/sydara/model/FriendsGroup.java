/*
 * Mutable holder for one friend group with its counts, with every value a string. Setters store
 * values unchanged and getters return them, so an unset field is null.
 */
package com.sydara.model;

/**
 * One friend group with its friend and online counts, kept as text.
 */
public class FriendsGroup {
    private String userId;
    private String groupId;
    private String groupName;
    /**
     * Both counts stay text, so they can be shown directly but must be parsed before comparing or
     * adding them. Nothing here keeps the online count at or below the friend count.
     */
    private String friendsCount;
    private String onlineCount;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(String friendsCount) {
        this.friendsCount = friendsCount;
    }

    public String getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(String onlineCount) {
        this.onlineCount = onlineCount;
    }
}
