/*
 * Plain mutable holder for one class entry, with every value kept as a string. Each setter stores
 * its argument unchanged and each getter returns it. Any field not set stays null, and nothing is
 * parsed, checked or trimmed.
 */
package com.sydara.model;

/**
 * One class in a class list: id, name, member count and logo address.
 */
public class ClassModel {
    private String classId;
    private String className;
    /**
     * The member count is text and the accessor names keep the classMenberCount spelling. A caller
     * that needs a number must parse it and cope with null or non-numeric input itself.
     */
    private String classMenberCount;
    private String logo;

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

    public String getClassMenberCount() {
        return classMenberCount;
    }

    public void setClassMenberCount(String classMenberCount) {
        this.classMenberCount = classMenberCount;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
