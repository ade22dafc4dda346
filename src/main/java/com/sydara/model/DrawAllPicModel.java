/*
 * Mutable holder for one entry of a picture list, with every value a string. Plain setters store
 * values unchanged and getters return them, so an unset field is null.
 */
package com.sydara.model;

/**
 * One drawn picture in a picture list; comments holds the reply count as received.
 */
public class DrawAllPicModel {
    private String picId;
    private String picName;
    /**
     * The picture's address is kept as text; this class neither loads it nor checks that it is
     * well formed.
     */
    private String picPath;
    /**
     * The reply count stays a string, so it can be shown directly, but a caller must parse it
     * before doing any arithmetic.
     */
    private String comments;
    private String schoolName;
    private String sex;

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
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

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
