/*
 * Builds SpannableStrings that colour every occurrence of one or more keywords in a text.
 */
package com.renvora.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeywordUtil {

    public static SpannableString matcherSearchTitle(int color, String text, String keyword) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(keyword)) {
            SpannableString s = new SpannableString(text);
            // Pattern.quote makes the keyword match literally, so characters such as "." or "*"
            // are not read as regex syntax. For text "abcab" and keyword "ab", the loop sets spans
            // over 0–2 and 3–5.
            Pattern p = Pattern.compile(Pattern.quote(keyword));
            Matcher m = p.matcher(s);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                s.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return s;
        } else {
            // Empty text or an empty keyword yields an empty SpannableString, not the original
            // text.
            return new SpannableString("");
        }
    }
    
    public static SpannableString matcherSearchTitle(int color, String text, String[] keyword) {
        if (!TextUtils.isEmpty(text) && keyword != null) {
            SpannableString s = new SpannableString(text);
            
            int length = keyword.length;
            for(int i = 0; i< length; i++){
                
                // Each keyword searches the whole text separately, so overlapping keywords each
                // add their own span over the same characters. An empty array returns the text
                // with no colour.
                Pattern p = Pattern.compile(Pattern.quote(keyword[i]));
                Matcher m = p.matcher(s);
                while (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    s.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return s;
        } else {
            return new SpannableString("");
        }
    }
}
