package com.sydara.model;

/**
 * One friend group; groupId and gId come from different tags and are kept apart.
 */
public class FriendGroupModel {
    private String groupName;
    private String groupId;
    /**
     * gId is not a copy of groupId, so read whichever one the source filled. Either may be null,
     * and its accessors are getgId and setgId.
     */
    private String gId;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getgId() {
        return gId;
    }

    public void setgId(String gId) {
        this.gId = gId;
    }
}
