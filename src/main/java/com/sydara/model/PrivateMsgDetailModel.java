/*
 * Holds one private message as plain strings with no logic of its own. Every field stays null
 * until its setter runs, and no setter checks or converts its input, so the time and ids keep
 * whatever text they were given.
 */
package com.sydara.model;

/**
 * One private message of a conversation, with its sender and receiver.
 */
public class PrivateMsgDetailModel {
    private String id;
    /**
     * Ties the message to its conversation; the conversation list model keeps a field of the same
     * name.
     */
    private String rootId;
    private String content;
    private String time;
    /**
     * The from fields describe the sender and the to fields the receiver; nothing here keeps the
     * two ids apart or checks that they differ.
     */
    private String fromId;
    private String fromName;
    /**
     * Kept as given text, like every other field; nothing here loads or checks it.
     */
    private String fromPic;
    private String toId;
    private String toName;
    private String toPic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRootId() {
        return rootId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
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

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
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

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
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
}
