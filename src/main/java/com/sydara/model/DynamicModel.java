/*
 * Mutable holder for one dynamic entry, with every value a string. Setters store their arguments
 * unchanged and getters return them, so an unset field is null.
 */
package com.sydara.model;

/**
 * One dynamic (a user's recent action): its id, type, content and time, the user, and opcId, the
 * id of the thing acted on.
 */
public class DynamicModel {
    /**
     * Accessors for the d-prefixed fields are named with a lower-case d, as in getdId and
     * setdType. Callers must use exactly these names.
     */
    private String dId;
    /**
     * The type is text and is never interpreted here. The code that reads it decides how to treat
     * each value.
     */
    private String dType;
    private String dContent;
    private String dTime;
    private String userName;
    private String userId;
    private String pic;
    /**
     * opcId identifies the thing the action was performed on, separately from the acting user's
     * userId.
     */
    private String opcId;

    public String getdId() {
        return dId;
    }

    public void setdId(String dId) {
        this.dId = dId;
    }

    public String getdType() {
        return dType;
    }

    public void setdType(String dType) {
        this.dType = dType;
    }

    public String getdContent() {
        return dContent;
    }

    public void setdContent(String dContent) {
        this.dContent = dContent;
    }

    public String getdTime() {
        return dTime;
    }

    public void setdTime(String dTime) {
        this.dTime = dTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getOpcId() {
        return opcId;
    }

    public void setOpcId(String opcId) {
        this.opcId = opcId;
    }
}
