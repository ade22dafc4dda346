/*
 * Holds a user's short profile as plain strings. Setters store values unchanged, and each field is
 * null until it is set, so numeric-looking fields such as the level, count and score must be
 * parsed by whoever needs numbers.
 */
package com.sydara.model;

/**
 * A short profile of a user as shown before adding a friend.
 */
public class UserSummaryModel {
    private String userId;
    private String userName;
    private String pic;
    /**
     * Text, not an int; nothing here checks its range.
     */
    private String level;
    private String classId;
    private String signature;
    private String school;
    /**
     * Stored as text like the rest.
     */
    private String count;
    /**
     * Stored as text; nothing here parses or validates it.
     */
    private String tscore;
    private String bankpass;//兑换密码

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getTscore() {
        return tscore;
    }

    public void setTscore(String tscore) {
        this.tscore = tscore;
    }

    public String getBankpass() {
        return bankpass;
    }

    public void setBankpass(String bankpass) {
        this.bankpass = bankpass;
    }
}
