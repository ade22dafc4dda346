package com.sydara.model;

import android.content.Context;

import com.sydara.util.PinyinConvertUtil;

/**
 * One friend to choose from. Setting the name also sets the tag, the name's whole pinyin in upper
 * case, by which the list is sorted and indexed; the tag is null until a name is set.
 */
public class FriendModel implements Comparable<FriendModel> {
    /**
     * This is kept so every later setName can build the tag; the only constructor sets it.
     */
    private Context context;
    private String id;
    private String name;
    private String photo;
    private String school;
    private String address;
    private String tag;//whole pinyin of the name, upper case

    public FriendModel(Context context) {
        this.context = context;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Sets the name and its tag, the whole pinyin of the name in upper case.
     */
    public void setName(String name) {
        this.name = name;
        // The tag is rebuilt on every name change, so renaming keeps the sort order in step with
        // the name.
        this.tag = PinyinConvertUtil.getWholeWord(context, name);
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Orders by tag, so a sorted list runs in pinyin order.
     */
    @Override
    public int compareTo(FriendModel another) {
        // Both friends need a name set first, because a null tag on either side throws
        // NullPointerException while sorting.
        return tag.compareTo(another.getTag());
    }
}
