/*
 * Holds one row of the private conversation list as plain strings. Each setter only stores its
 * argument, so values such as the time and the count stay as the text they were built from. The
 * sender and receiver ids are named fromUserId and toUserId here, while the single message type
 * names them fromId and toId.
 */
package com.sydara.model;

/**
 * One private conversation in the list: its root id, last message, both users and the message
 * count.
 */
public class PrivateMsgModel {
    /**
     * The conversation key; the single message type carries a field of the same name.
     */
    private String rootId;
    private String fromUserId;
    private String toUserId;
    private String content;
    /**
     * Text as received; nothing here parses or orders it.
     */
    private String time;
    private String fromName;
    private String fromPic;
    private String toName;
    private String toPic;
    /**
     * The message count is text, not a number, so a caller that adds or compares counts must parse
     * it first and deal with null or non-numeric values. Its accessors are named getmCount and
     * setmCount.
     */
    private String mCount;

    public String getRootId() {
        return rootId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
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

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromPic() {
        return fromPic;
    }

    public void setFromPic(String fromPic) {
        this.fromPic = fromPic;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getToPic() {
        return toPic;
    }

    public void setToPic(String toPic) {
        this.toPic = toPic;
    }

    public String getmCount() {
        return mCount;
    }

    public void setmCount(String mCount) {
        this.mCount = mCount;
    }
}
