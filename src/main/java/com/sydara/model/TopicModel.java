/*
 * Holds one topic as plain strings. The topic list parser in this document fills it from the id,
 * title, smalltitle, recommend, tcount and ctime elements of each RowValue.
 */
package com.sydara.model;

/**
 * One fun-chat topic: title, subtitle, recommend flag, entry count and creation time.
 */
public class TopicModel {
    private String topicId;
    private String title;
    private String smallTitle;
    /**
     * The flag is text, not a boolean, so callers compare it as a string.
     */
    private String recommend;
    /**
     * Text from the tcount element; a caller must parse it before doing any arithmetic.
     */
    private String tCount;
    /**
     * Text from the ctime element, stored without parsing.
     */
    private String cTime;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSmallTitle() {
        return smallTitle;
    }

    public void setSmallTitle(String smallTitle) {
        this.smallTitle = smallTitle;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String gettCount() {
        return tCount;
    }

    public void settCount(String tCount) {
        this.tCount = tCount;
    }

    public String getcTime() {
        return cTime;
    }

    public void setcTime(String cTime) {
        this.cTime = cTime;
    }
}
