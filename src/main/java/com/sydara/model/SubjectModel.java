/*
 * Holds one subject as three strings that setters store unchanged.
 */
package com.sydara.model;

/**
 * One subject: id, name and the count of items in it.
 */
public class SubjectModel {
    private String subjectId;
    private String subjectName;
    /**
     * The count is text, and its accessors keep the same spelling, getSubjecCount and
     * setSubjecCount.
     */
    private String subjecCount;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSubjecCount() {
        return subjecCount;
    }

    public void setSubjecCount(String subjecCount) {
        this.subjecCount = subjecCount;
    }
}
