package com.sydara.model;

import android.content.Context;

import com.sydara.util.PinyinConvertUtil;

/**
 * One school to choose from. Setting the name also sets the tag, the name's whole pinyin in upper
 * case, which the school search matches against; the tag is null until a name is set.
 */
public class SchoolModel {
    /**
     * Kept for the model's whole life because every setSchoolName call needs it to build the tag.
     */
    private Context context;
    private String schoolId;
    private String schoolName;
    private String tag;//whole pinyin of the name, upper case

    public SchoolModel(Context context) {
        this.context = context;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    /**
     * Sets the name and its tag, the whole pinyin of the name in upper case.
     */
    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
        // This is the only place either field is written, so name and tag always change together.
        this.tag = PinyinConvertUtil.getWholeWord(context, schoolName);
    }

    public String getTag() {
        return tag;
    }
}
