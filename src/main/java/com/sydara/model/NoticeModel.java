/*
 * Mutable holder for one notice to the user, with every value a string. Setters store their
 * arguments unchanged and getters return them, so an unset field is null.
 */
package com.sydara.model;

/**
 * One notice to the user, with the task it is about.
 */
public class NoticeModel {
    private String noticeId;
    /**
     * toUid is stored as given; nothing here compares it with the current user.
     */
    private String toUid;
    /**
     * opMode is text, and the code that reads it decides how each value is handled.
     */
    private String opMode;
    private String createTime;
    /**
     * The task's name and picture are copied alongside its id, so a notice can be shown without
     * another lookup. Nothing here keeps them consistent with the task.
     */
    private String taskId;
    private String content;
    private String taskName;
    private String taskPic;

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public String getOpMode() {
        return opMode;
    }

    public void setOpMode(String opMode) {
        this.opMode = opMode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskPic() {
        return taskPic;
    }

    public void setTaskPic(String taskPic) {
        this.taskPic = taskPic;
    }
}
