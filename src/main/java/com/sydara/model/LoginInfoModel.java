/*
 * Holds the logged-in user's details in static fields, so the whole process shares one copy and
 * each setter call replaces the value every reader sees. Static accessors wrap seven of the
 * fields; bankpass has none and is read or written directly.
 */
package com.sydara.model;

public class LoginInfoModel {
    /**
     * This field is public, static and has no accessors, so any code can change it; its value
     * lasts until it is overwritten or the class is unloaded.
     */
    public static String bankpass;//兑换密码

    public static String sex;//性别
    public static String userId;//登录Id
    public static String classId;//班级Id
    public static String status;//登录状态
    public static String userName;//登录用户名
    public static String trueName;//登录真实姓名
    public static String resultCode;//登录结果编码

    public static String getSex() {
        return sex;
    }

    public static void setSex(String sex) {
        LoginInfoModel.sex = sex;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        LoginInfoModel.userId = userId;
    }

    public static String getClassId() {
        return classId;
    }

    public static void setClassId(String classId) {
        LoginInfoModel.classId = classId;
    }

    public static String getStatus() {
        return status;
    }

    public static void setStatus(String status) {
        LoginInfoModel.status = status;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        LoginInfoModel.userName = userName;
    }

    public static String getTrueName() {
        return trueName;
    }

    public static void setTrueName(String trueName) {
        LoginInfoModel.trueName = trueName;
    }

    public static String getResultCode() {
        return resultCode;
    }

    public static void setResultCode(String resultCode) {
        LoginInfoModel.resultCode = resultCode;
    }
}
