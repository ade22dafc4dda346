/*
 * Mutable holder for one class's details, with every value a string. Setters store their arguments
 * unchanged and getters return them, so an unset field is null.
 */
package com.sydara.model;

/**
 * The details of one class: title, member count, creation time, logo, introduction, the contact
 * names and whether the user is in it.
 */
public class GetClassInfoModel {
    /**
     * modeType is text and is never interpreted here.
     */
    private String modeType;
    /**
     * inClass is held as text rather than a boolean. The value that means the user is a member is
     * decided by the code that reads it.
     */
    private String inClass;
    /**
     * The contact names arrive as one string; this class does not split it into separate names.
     */
    private String contactName;
    private String classId;
    private String classTitle;
    /**
     * The member count is a string, so it must be parsed before any arithmetic.
     */
    private String count;
    private String createTime;
    private String logo;
    /**
     * content holds the class introduction as plain text.
     */
    private String content;

    public String getModeType() {
        return modeType;
    }

    public void setModeType(String modeType) {
        this.modeType = modeType;
    }

    public String getInClass() {
        return inClass;
    }

    public void setInClass(String inClass) {
        this.inClass = inClass;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassTitle() {
        return classTitle;
    }

    public void setClassTitle(String classTitle) {
        this.classTitle = classTitle;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
