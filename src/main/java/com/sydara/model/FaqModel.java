/*
 * Mutable holder for one FAQ question, with every field but the comment count kept as a string.
 * Implementing Serializable lets the whole object be put into an Intent extra. Every field is a
 * String or an int, so none of them stops the object from being serialized. Setters store values
 * unchanged and getters return them.
 */
package com.sydara.model;

import java.io.Serializable;

/**
 * One question of the FAQ area with its asker, state and answer details. Passed between screens
 * in an Intent, so it is Serializable. Only the comment count is a number.
 */
public class FaqModel implements Serializable {
    /**
     * Accessors for the t-prefixed fields are named gettId, settId, gettUid and settUid. Callers
     * must use those exact spellings.
     */
    private String tId;
    private String userId;
    private String userName;
    private String pic;
    private String title;
    private String subjectName;
    /**
     * The status is text and is never interpreted here.
     */
    private String status;
    /**
     * haveImg is a flag held as text, and its meaning is left to the code that reads it.
     */
    private String haveImg;
    private String showName;
    private String time;
    /**
     * atCount and isAt are both strings, so the count must be parsed before it can be compared or
     * used in arithmetic.
     */
    private String atCount;
    private String isAt;
    /**
     * Accessors for the q-prefixed field are named getqType and setqType with a lower-case q.
     */
    private String qType;
    private String minTime;
    private String top;
    private String tUid;
    /**
     * type is kept separately from qType; both are stored and returned as given, with no link
     * between them.
     */
    private String type;
    private String aqid;//回答id
    /**
     * The score is text, so any numeric use needs parsing by the caller.
     */
    private String score;
    /**
     * Being an int, the comment count defaults to 0 rather than null, so an object whose count was
     * never set reads as having no comments.
     */
    private int commentCount;

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHaveImg() {
        return haveImg;
    }

    public void setHaveImg(String haveImg) {
        this.haveImg = haveImg;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAtCount() {
        return atCount;
    }

    public void setAtCount(String atCount) {
        this.atCount = atCount;
    }

    public String getIsAt() {
        return isAt;
    }

    public void setIsAt(String isAt) {
        this.isAt = isAt;
    }

    public String getqType() {
        return qType;
    }

    public void setqType(String qType) {
        this.qType = qType;
    }

    public String getMinTime() {
        return minTime;
    }

    public void setMinTime(String minTime) {
        this.minTime = minTime;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String gettUid() {
        return tUid;
    }

    public void settUid(String tUid) {
        this.tUid = tUid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAqid() {
        return aqid;
    }

    public void setAqid(String aqid) {
        this.aqid = aqid;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
