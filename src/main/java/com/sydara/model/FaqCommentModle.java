/*
 * Serializable record of one comment: its id, poster id, name and picture URL, yes and no counts,
 * creation time, a has-picture marker, text and a comment picture URL. Every value is a String,
 * set and read through plain accessors. toString returns only the text, so anything that renders
 * the object through toString shows just the comment content.
 */
package com.sydara.model;

import java.io.Serializable;

public class FaqCommentModle implements Serializable {
    private String tId;
    private String postUserId;
    /**
     * The yes and no counts are text, and string order differs from numeric order ("10" sorts
     * before "9"), so parse them before comparing or adding.
     */
    private String yesCount;
    private String noCount;
    private String postUserName;
    private String postUserPicUrl;
    private String createTime;
    /**
     * haspic is text rather than a boolean, so checks must compare its string value.
     */
    private String haspic;
    private String content;
    private String commentPicUrl;

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String getPostUserId() {
        return postUserId;
    }

    public void setPostUserId(String postUserId) {
        this.postUserId = postUserId;
    }

    public String getYesCount() {
        return yesCount;
    }

    public void setYesCount(String yesCount) {
        this.yesCount = yesCount;
    }

    public String getNoCount() {
        return noCount;
    }

    public void setNoCount(String noCount) {
        this.noCount = noCount;
    }

    public String getPostUserName() {
        return postUserName;
    }

    public void setPostUserName(String postUserName) {
        this.postUserName = postUserName;
    }

    public String getPostUserPicUrl() {
        return postUserPicUrl;
    }

    public void setPostUserPicUrl(String postUserPicUrl) {
        this.postUserPicUrl = postUserPicUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getHaspic() {
        return haspic;
    }

    public void setHaspic(String haspic) {
        this.haspic = haspic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentPicUrl() {
        return commentPicUrl;
    }

    public void setCommentPicUrl(String commentPicUrl) {
        this.commentPicUrl = commentPicUrl;
    }

    /**
     * Returns the raw content field, which is null until setContent is called.
     */
    @Override
    public String toString() {
        return this.content;
    }
}
