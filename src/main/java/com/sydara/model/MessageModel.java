/*
 * Mutable holder for one left message, with every value a string. Setters store values unchanged
 * and getters return them, so an unset field is null.
 */
package com.sydara.model;

/**
 * One left message: the poster (p) and the page owner (u), its text, time and status.
 */
public class MessageModel {
    private String stId;
    private String spId;
    /**
     * Accessors for the u-, p- and c-prefixed fields are named with a lower-case letter after get
     * or set, as in getuId, setpName and getcTime. Callers must use those spellings.
     */
    private String uId;
    /**
     * puId is kept alongside uId, and the class does not check that the two differ.
     */
    private String puId;
    private String uName;
    private String pName;
    /**
     * Each side's picture is stored apart from the other, so the two must be set separately.
     */
    private String uPic;
    private String pPic;
    /**
     * The creation time is text, with no format enforced.
     */
    private String cTime;
    private String content;
    /**
     * The status is text and is never interpreted here.
     */
    private String status;

    public String getStId() {
        return stId;
    }

    public void setStId(String stId) {
        this.stId = stId;
    }

    public String getSpId() {
        return spId;
    }

    public void setSpId(String spId) {
        this.spId = spId;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getPuId() {
        return puId;
    }

    public void setPuId(String puId) {
        this.puId = puId;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getuPic() {
        return uPic;
    }

    public void setuPic(String uPic) {
        this.uPic = uPic;
    }

    public String getpPic() {
        return pPic;
    }

    public void setpPic(String pPic) {
        this.pPic = pPic;
    }

    public String getcTime() {
        return cTime;
    }

    public void setcTime(String cTime) {
        this.cTime = cTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
