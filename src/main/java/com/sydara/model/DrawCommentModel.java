/*
 * Mutable holder for one comment on a drawn picture, with all values kept as strings. Setters
 * store values unchanged and getters return them, and an unset field is null.
 */
package com.sydara.model;

/**
 * One comment on a drawn picture; picPath is the commenting user's picture.
 */
public class DrawCommentModel {
    private String commentId;
    /**
     * This id names the picture the comment was written on. The commenting user's own picture is
     * held in picPath, so the two should not be confused.
     */
    private String picId;
    private String userId;
    private String name;
    private String picPath;
    private String content;
    /**
     * The time is text as received and no format is enforced here. Sorting or comparing comments
     * by time depends on the caller parsing it.
     */
    private String time;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
