package com.sydara.model;

/**
 * One school found by a school search, with pcd, its place code.
 */
public class SearchSchoolModel {
    /**
     * Fields are text as received and null until set; pcd is neither parsed nor checked here.
     */
    private String schoolId;
    private String schoolName;
    private String pcd;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getPcd() {
        return pcd;
    }

    public void setPcd(String pcd) {
        this.pcd = pcd;
    }
}
