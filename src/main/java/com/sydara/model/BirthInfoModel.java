/*
 * Holds five string fields with plain getters and setters; each value is stored as given, with no
 * parsing or checks, and each field stays null until its setter is called.
 */
package com.sydara.model;

/**
 * One contact whose birthday is near: id, name, birthday, picture and the day value from dd.
 */
public class BirthInfoModel {
    private String contactId;
    private String contactName;
    private String birthday;
    private String pic;
    /**
     * Kept as text like the other fields; nothing here converts it to a number.
     */
    private String day;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
