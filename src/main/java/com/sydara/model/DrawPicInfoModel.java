/*
 * Mutable holder for one drawn picture's details, with every value a string. Setters store their
 * arguments unchanged and getters return them, so an unset field is null. The class derives no
 * field from another.
 */
package com.sydara.model;

/**
 * The details of one drawn picture; comments holds the reply count and starInfo the memo text.
 */
public class DrawPicInfoModel {
    private String picId;
    /**
     * The grade is text; nothing here parses it or limits it to a range.
     */
    private String grade;
    private String picName;
    /**
     * The full-size address is stored independently of smallPicPath. Neither is computed from the
     * other, so each must be set on its own.
     */
    private String picPath;
    private String smallPicPath;
    private String creatorName;
    /**
     * The reply count is a string, so a caller must parse it before doing any arithmetic.
     */
    private String comments;
    /**
     * starInfo holds the memo text, not a rating, despite its name.
     */
    private String starInfo;
    private String sex;

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getSmallPicPath() {
        return smallPicPath;
    }

    public void setSmallPicPath(String smallPicPath) {
        this.smallPicPath = smallPicPath;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getStarInfo() {
        return starInfo;
    }

    public void setStarInfo(String starInfo) {
        this.starInfo = starInfo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
