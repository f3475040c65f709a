/*
 * Checks whether a whole string is exactly six ASCII digits, compiling the regular expression anew
 * on every call.
 */
package com.renvora.invitation.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 邮政编码校验
 */
public class ZipCodeUtil {

	/**
	 * 是否为邮政编号
	 * @param zipCode
	 * @return
	 */
	public static boolean isZipNO(String zipCode){
        // The ^ and $ anchors together with matches() reject longer strings, so "1234567" and
        // "12345a" both return false.
        String str = "^[0-9]{6}$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(zipCode);
        return m.matches();
    }


}
