/*
 * Serializable bean of eight string fields for one canon entry, written and read only through its
 * getters and setters, with no derived state and no checks on values.
 */
package com.sydara.model;

import java.io.Serializable;

public class CanonModel implements Serializable {
    private String canonId;
    private String canonTitle;
    private String canonTime;
    /**
     * The count is kept as text, so a caller must parse it before doing arithmetic and must handle
     * a null or non-numeric value.
     */
    private String qcount;
    private String subject;
    private String bid;
    /**
     * qids is one string rather than a list; nothing here splits it into separate ids.
     */
    private String qids;
    /**
     * isAt is a string, not a boolean, so a flag check has to compare text values.
     */
    private String isAt;

    public String getQcount() {
        return qcount;
    }

    public void setQcount(String qcount) {
        this.qcount = qcount;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getQids() {
        return qids;
    }

    public void setQids(String qids) {
        this.qids = qids;
    }

    public String getIsAt() {
        return isAt;
    }

    public void setIsAt(String isAt) {
        this.isAt = isAt;
    }

    public String getCanonId() {
        return canonId;
    }

    public void setCanonId(String canonId) {
        this.canonId = canonId;
    }

    public String getCanonTitle() {
        return canonTitle;
    }

    public void setCanonTitle(String canonTitle) {
        this.canonTitle = canonTitle;
    }

    public String getCanonTime() {
        return canonTime;
    }

    public void setCanonTime(String canonTime) {
        this.canonTime = canonTime;
    }
}
