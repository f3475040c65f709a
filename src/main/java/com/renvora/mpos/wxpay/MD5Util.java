/*
 * Computes an MD5 digest of a string and returns it as lowercase hexadecimal, two characters per
 * byte, so a successful digest yields 32 characters.
 */
package com.renvora.mpos.wxpay;

import java.security.MessageDigest;

/**
 * md5
 */
public class MD5Util {

	/** 全局数组 */
	private final static String[] strDigits = { "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "a", "b", "c", "d", "e", "f" };

	//将二进制转化为16进制字符串
	private static String byteArrayToHexString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			sb.append(byteToHexString(b[i]));
		}
		return sb.toString();
	}

	/**
	 * Maps a signed byte to two hex digits: -1 becomes 255, giving 15 and 15, so "ff"; 10 gives 0
	 * and 10, so "0a", keeping the leading zero.
	 */
	private static String byteToHexString(byte b) {
		int n = b;
		if (n < 0) {
			n += 256;
		}
		int d1 = n / 16;
		int d2 = n % 16;
		return strDigits[d1] + strDigits[d2];
	}
	/**
	 * MD5 加密方法
	 * @param strObj   待加密字符串
	 * @param char_set   编码格式
	 * @return            加密值
	 */
	public static String MD5Encode(String strObj, String char_set) {
		String resultString = null;
		try {
			resultString = new String(strObj);
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null or empty charset name falls back to the platform default encoding, so digests
			// of non-ASCII text depend on that default.
			if (char_set != null && !"".equals(char_set)) {
				// md.digest() 该函数返回值为存放哈希值结果的byte数组
				resultString = byteArrayToHexString(md.digest(strObj
						.getBytes(char_set)));
			} else {
				resultString = byteArrayToHexString(md.digest(strObj.getBytes()));
			}
		} catch (Exception exception) {
		}
		return resultString;
	}

}
