package com.sydara.model;

/**
 * The reply to an award request: the message text and the result code taken from R_MBC's statu
 * attribute.
 */
public class AwardInfoModel {
    private String content;
    /**
     * Held as the attribute's text, not parsed into a number.
     */
    private String resultCode;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
}
