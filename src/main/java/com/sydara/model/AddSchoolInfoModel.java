/*
 * Mutable holder pairing a result code with a school id; both start null and the setters store any
 * value without checks.
 */
package com.sydara.model;

public class AddSchoolInfoModel {
    private String resultCode;
    private String schoolId;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }
}
