package com.sydara.model;

/**
 * The newest app version offered by the server: version code and name, download address and the
 * notes shown to the user. The version code is text that callers compare with the installed one.
 */
public class UpdateInfoModel {
    /**
     * Text, so parse both codes before comparing as numbers: as text "9" is greater than "10".
     */
    private String versionCode;
    /**
     * Null until set; nothing here checks that it is a usable address.
     */
    private String downloadUrl;
    private String versionName;
    private String content;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
