/*
 * Holds one user's profile as plain string properties, each read and written through a matching
 * getter and setter with no checks or conversion. Every field starts null and stays null until its
 * setter runs, so callers must handle null for any value never set. Setting a field again simply
 * replaces the earlier value.
 */
package com.sydara.model;

/**
 * A user's full profile; account is the login name, school the title element, signature the qm
 * element.
 */
public class UserDetailInfo {
    private String userName;
    private String gender;
    /**
     * Held as text, so comparing levels as numbers needs a conversion by the caller.
     */
    private String level;
    private String classId;
    private String pic;
    /**
     * Kept as text like every other field, so nothing here checks that it is numeric or that it
     * agrees with birthday.
     */
    private String age;
    private String school;
    private String signature;
    private String province;
    private String city;
    private String district;
    private String qq;
    private String email;
    /**
     * Stored exactly as given; this class parses no date and enforces no format.
     */
    private String birthday;
    private String spid;
    private String scid;
    private String sdid;
    /**
     * Set independently of userName; nothing in this class ties the two values together.
     */
    private String account;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        // Accepts null, which the getter then returns unchanged.
        this.userName = userName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSpid() {
        return spid;
    }

    public void setSpid(String spid) {
        this.spid = spid;
    }

    public String getScid() {
        return scid;
    }

    public void setScid(String scid) {
        this.scid = scid;
    }

    public String getSdid() {
        return sdid;
    }

    public void setSdid(String sdid) {
        this.sdid = sdid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
