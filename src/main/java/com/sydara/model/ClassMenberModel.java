package com.sydara.model;

import android.content.Context;

import com.sydara.util.PinyinConvertUtil;

/**
 * One member of a class. Setting the contact name also sets the tag, the name's whole pinyin in
 * upper case, by which the member list is sorted and searched; the tag is null until a name is set.
 */
public class ClassMenberModel implements Comparable<ClassMenberModel> {
    /**
     * Kept only so setContactName can work out the tag.
     */
    private Context context;
    private String contactId;
    private String contactName;
    private String pic;
    private String onlineStatus;
    private String modeType;
    private String isFriend;
    private String tag;//whole pinyin of the name, upper case

    public ClassMenberModel(Context context) {
        this.context = context;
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

    /**
     * Sets the name and its tag, the whole pinyin of the name in upper case.
     */
    public void setContactName(String contactName) {
        this.contactName = contactName;
        // Worked out on every call, so the tag always follows the latest name.
        this.tag = PinyinConvertUtil.getWholeWord(context, contactName);
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getModeType() {
        return modeType;
    }

    public void setModeType(String modeType) {
        this.modeType = modeType;
    }

    public String getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(String isFriend) {
        this.isFriend = isFriend;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Orders by tag, so a sorted list runs in pinyin order.
     */
    @Override
    public int compareTo(ClassMenberModel another) {
        // String order by character code; upper-case pinyin runs A to Z. A member whose name was
        // never set has a null tag, and comparing it throws NullPointerException, whichever side
        // it is on.
        return tag.compareTo(another.getTag());
    }
}
