/*
 * Serializable record of one feed item that carries three sets of string fields side by side. The
 * first set is system content with its contact's id, name and avatar. The second is a microblog
 * post with its comment, forward and image sizes. The third is the k-prefixed classroom post, with
 * its creator, content, images, time, comment, forward and delete flag. Nothing in the code links
 * the sets, so a caller fills and reads whichever set fits the item. Every field, including the
 * times and the delete flag, is a String with a plain getter and setter.
 */
package com.sydara.model;

import java.io.Serializable;

public class FunchatModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after compatible
     * changes such as adding a field; changing this number makes older serialized data fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 2089672147089622076L;
    private String opContent;//系统内容
    private String id;//系统内容主键
    /**
     * Times are kept as strings exactly as given; no parsing or format check is applied.
     */
    private String opTime;//系统时间
    private String contactId;//系统id
    private String contactName;//系统名字
    private String pic;//系统头像
    private String wComments;//微博标题
    private String transpondId;//微博评论主键
    private String transpond;//微博转发
    /**
     * wtype is stored as text, and nothing in this class interprets its values.
     */
    private String wtype;//微博类型
    private String imgBig;//微博大图
    private String imgSmall;//微博小图
    private String kUserId;//快乐课堂创建者Id
    private String kId;//快乐课堂主键
    private String kContent;//快乐课堂信
    private String kImgSmall;//快乐课堂小图
    private String kImgBig;//快乐课堂大图
    private String kName;//快乐课堂用户名字
    private String kPic;//快乐课堂头像
    private String kTime;//快乐课堂更新时间
    private String kComment;//快乐课堂评论
    private String kTranspond;//快乐课堂转发
    /**
     * kIsDel is a string flag, so a deletion check must compare text rather than test a boolean.
     */
    private String kIsDel;//是否删除
    /**
     * imgMini goes with imgBig and imgSmall, and kImgMini goes with the k-prefixed images, which
     * gives each set a third image field.
     */
    private String imgMini;
    private String kImgMini;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOpContent() {
        return opContent;
    }

    public void setOpContent(String opContent) {
        this.opContent = opContent;
    }

    public String getOpTime() {
        return opTime;
    }

    public void setOpTime(String opTime) {
        this.opTime = opTime;
    }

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * The lowercase letter after get or set mirrors the one-letter field prefix, so renaming a
     * field also means renaming its getter and setter to keep the pair matched.
     */
    public String getwComments() {
        return wComments;
    }

    public void setwComments(String wComments) {
        this.wComments = wComments;
    }

    public String getTranspondId() {
        return transpondId;
    }

    public void setTranspondId(String transpondId) {
        this.transpondId = transpondId;
    }

    public String getTranspond() {
        return transpond;
    }

    public void setTranspond(String transpond) {
        this.transpond = transpond;
    }

    public String getWtype() {
        return wtype;
    }

    public void setWtype(String wtype) {
        this.wtype = wtype;
    }

    public String getImgBig() {
        return imgBig;
    }

    public void setImgBig(String imgBig) {
        this.imgBig = imgBig;
    }

    public String getImgSmall() {
        return imgSmall;
    }

    public void setImgSmall(String imgSmall) {
        this.imgSmall = imgSmall;
    }

    public String getkUserId() {
        return kUserId;
    }

    public void setkUserId(String kUserId) {
        this.kUserId = kUserId;
    }

    public String getkId() {
        return kId;
    }

    public void setkId(String kId) {
        this.kId = kId;
    }

    public String getkContent() {
        return kContent;
    }

    public void setkContent(String kContent) {
        this.kContent = kContent;
    }

    public String getkImgSmall() {
        return kImgSmall;
    }

    public void setkImgSmall(String kImgSmall) {
        this.kImgSmall = kImgSmall;
    }

    public String getkImgBig() {
        return kImgBig;
    }

    public void setkImgBig(String kImgBig) {
        this.kImgBig = kImgBig;
    }

    public String getkName() {
        return kName;
    }

    public void setkName(String kName) {
        this.kName = kName;
    }

    public String getkPic() {
        return kPic;
    }

    public void setkPic(String kPic) {
        this.kPic = kPic;
    }

    public String getkTime() {
        return kTime;
    }

    public void setkTime(String kTime) {
        this.kTime = kTime;
    }

    public String getkComment() {
        return kComment;
    }

    public void setkComment(String kComment) {
        this.kComment = kComment;
    }

    public String getkTranspond() {
        return kTranspond;
    }

    public void setkTranspond(String kTranspond) {
        this.kTranspond = kTranspond;
    }

    public String getkIsDel() {
        return kIsDel;
    }

    public void setkIsDel(String kIsDel) {
        this.kIsDel = kIsDel;
    }

    public String getImgMini() {
        return imgMini;
    }

    public void setImgMini(String imgMini) {
        this.imgMini = imgMini;
    }

    public String getkImgMini() {
        return kImgMini;
    }

    public void setkImgMini(String kImgMini) {
        this.kImgMini = kImgMini;
    }
}
