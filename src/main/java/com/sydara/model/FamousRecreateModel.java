/*
 * Mutable holder for one recreation of a saying, with every value a string. Setters store their
 * arguments unchanged and getters return them, so an unset field is null.
 */
package com.sydara.model;

/**
 * One recreation of a famous saying: its text, recorded sound and sound length, and the user who
 * made it.
 */
public class FamousRecreateModel {
    private String id;
    /**
     * sid and uid are stored as given; nothing in this class checks or links them.
     */
    private String sid;
    private String uid;
    private String content;
    private String cwtime;
    /**
     * sound holds the recording as text; this class neither loads nor validates it.
     */
    private String sound;
    /**
     * The maker's name and picture are copied onto the recreation itself, so no separate user
     * lookup is needed to show them.
     */
    private String userName;
    private String userPic;
    /**
     * The sound length is a string and must be parsed before it can be used as a number.
     */
    private String soundTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCwtime() {
        return cwtime;
    }

    public void setCwtime(String cwtime) {
        this.cwtime = cwtime;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getSoundTime() {
        return soundTime;
    }

    public void setSoundTime(String soundTime) {
        this.soundTime = soundTime;
    }
}
