/*
 * Converts text to upper-case pinyin through PinyinUtil: either the first letter for the first
 * character only, or the whole string.
 */
package com.sydara.util;

import android.content.Context;

import com.pinyin4android.PinyinUtil;

public class PinyinConvertUtil {
    
    public static String getFirstLetter(Context mContext, String str){
        String convert = "";
        // Only the first character is looked up. An empty string throws
        // StringIndexOutOfBoundsException here, and a null string throws NullPointerException.
        char word = str.charAt(0);
        String pinyin = PinyinUtil.toPinyin(mContext, word);
        if(pinyin != null){
            convert += pinyin.charAt(0);
        }else{
            convert += word;
        }
        return convert.toUpperCase();
    }
    public static String getWholeWord(Context mContext, String str){
        String convert = "";
        String pinyin = PinyinUtil.toPinyin(mContext, str);
        if(pinyin != null){
            convert += pinyin;
        }
        // A null pinyin result yields an empty string.
        return convert.toUpperCase();
    }
}
