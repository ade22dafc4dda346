/*
 * Mutable holder for one comment's values, all kept as strings. Setters store their arguments
 * unchanged and getters return them, so an unset field is null.
 */
package com.sydara.model;

/**
 * One comment on a feed entry, with the comment and user it replies to.
 */
public class CommentModel {
    private String commentId;
    private String userId;
    private String name;
    /**
     * The comment this one answers is kept apart from the user it answers (replyUserId). Both may
     * be null for a comment that answers nobody, since nothing here fills them in.
     */
    private String replyCommendId;
    private String replyUserId;
    /**
     * This id ties the comment to the feed entry it was written on.
     */
    private String weiboId;
    private String content;
    private String time;
    /**
     * The deletion flag is held as text and is never interpreted here. What value means deleted is
     * decided by whatever code reads it.
     */
    private String isDel;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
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

    public String getReplyCommendId() {
        return replyCommendId;
    }

    public void setReplyCommendId(String replyCommendId) {
        this.replyCommendId = replyCommendId;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getWeiboId() {
        return weiboId;
    }

    public void setWeiboId(String weiboId) {
        this.weiboId = weiboId;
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

    public String getIsDel() {
        return isDel;
    }

    public void setIsDel(String isDel) {
        this.isDel = isDel;
    }
}
