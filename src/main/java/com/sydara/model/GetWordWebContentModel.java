/*
 * Mutable holder for one saying's full content, with every value a string. Setters store values
 * unchanged and getters return them, so an unset field is null.
 */
package com.sydara.model;

/**
 * One famous saying in full: its text, picture, explanation, whether the user collected it and the
 * collect and recreation counts.
 */
public class GetWordWebContentModel {
    private String id;
    private String content;
    /**
     * The picture address is stored as text and is not loaded or checked here.
     */
    private String picPath;
    private String describe;
    /**
     * isfav is held as text rather than a boolean; the code that reads it decides which value
     * means collected.
     */
    private String isfav;
    /**
     * Both counts are strings and must be parsed before they can be incremented or compared.
     */
    private String collectCount;
    private String recreateCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getIsfav() {
        return isfav;
    }

    public void setIsfav(String isfav) {
        this.isfav = isfav;
    }

    public String getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(String collectCount) {
        this.collectCount = collectCount;
    }

    public String getRecreateCount() {
        return recreateCount;
    }

    public void setRecreateCount(String recreateCount) {
        this.recreateCount = recreateCount;
    }
}
