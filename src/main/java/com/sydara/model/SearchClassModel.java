/*
 * Holds one class search result as plain strings. Setters only store their arguments, and each
 * field is null until set.
 */
package com.sydara.model;

/**
 * One class found by a class search, with its province and city names and pcd, its place code.
 */
public class SearchClassModel {
    private String classId;
    private String className;
    private String cityName;
    private String provinceName;
    /**
     * Kept as given text, with no parsing or checks.
     */
    private String pcd;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getPcd() {
        return pcd;
    }

    public void setPcd(String pcd) {
        this.pcd = pcd;
    }
}
