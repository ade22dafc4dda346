/*
 * Mutable holder pairing a class id with a result code; both start null and the setters store any
 * value without checks.
 */
package com.sydara.model;

public class AddClassInfoModel {
    private String classId;
    private String resultCode;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
}
