package com.sydara.model;

import android.content.Context;

import com.sydara.util.PinyinConvertUtil;

/**
 * One province, made from its name; the tag is the name's whole pinyin in upper case, by which the
 * province list is sorted, indexed by letter and searched.
 */
public class ProvinceModel implements Comparable<ProvinceModel> {
    private String provinceName;
    private String tag;//whole pinyin of the name, upper case

    /**
     * The tag is worked out once, here, and neither field has a setter, so name and tag cannot
     * drift apart.
     */
    public ProvinceModel(Context context, String provinceName) {
        this.provinceName = provinceName;
        this.tag = PinyinConvertUtil.getWholeWord(context, provinceName);
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Orders by tag, so a sorted list runs in pinyin order.
     */
    @Override
    public int compareTo(ProvinceModel another) {
        // Compares tags only, so two provinces whose names share one pinyin compare as equal.
        return tag.compareTo(another.getTag());
    }
}
