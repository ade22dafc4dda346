package com.sydara.model;

import android.content.Context;

import com.sydara.util.PinyinConvertUtil;

/**
 * One friend inside a friend group. Setting the name also sets the tag, the name's whole pinyin in
 * upper case, which the friend search matches against; the tag is null until a name is set.
 */
public class FriendsDetail {
    /**
     * This is stored for setName, which needs it each time it rebuilds the tag; the only
     * constructor sets it.
     */
    private Context context;
    private String userId;
    private String photo;
    private String name;
    private String onlineStatus;
    private String school;
    private String tag;//whole pinyin of the name, upper case

    public FriendsDetail(Context context) {
        this.context = context;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    /**
     * Sets the name and its tag, the whole pinyin of the name in upper case.
     */
    public void setName(String name) {
        this.name = name;
        // The tag follows every name change. A friend whose name was never set has a null tag,
        // which any search reading getTag must allow for.
        this.tag = PinyinConvertUtil.getWholeWord(context, name);
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getTag() {
        return tag;
    }
}
