/*
 * Computes MD5 digests and renders them as 32-character lowercase hex strings. encode uses a
 * lookup table and md5Password uses Integer.toHexString, and both give the same text for the same
 * input bytes.
 */
package com.renvora.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /**
     * Used building output as Hex
     */
    private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    
    /**
     * 对字符串进行摘要加密
     * 
     * @param text
     *            明文
     * @return 密文
     */
    public static String encode(String text) {
        String encodeStr = null;
        try {
            // getBytes uses the platform's default charset, so non-ASCII text can give different
            // digests on devices with different defaults.
            encodeStr = encode(text.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodeStr;
    }
    
    /**
     * 对字符串进行摘要加密 - 字节数组形式
     * 
     * @param btInput
     * @return
     */
    public static String encode(byte[] btInput) {
        String encodeStr = null;
        try {
            // 获得摘要算法的 MessageDigest 对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            md.update(btInput);
            // 获得密文
            byte[] md5Bytes = md.digest();
            // 把密文转换成十六进制的字符串形式
            char[] str = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte b = md5Bytes[i];
                // b is sign-extended to int before the shift, but the 0xf mask keeps only the high
                // nibble. For byte 0xA7, the shift gives 0x0FFFFFFA and the mask leaves 0xA, so
                // 'a' is written, then '7' below.
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the digest step throws, so the result is null in that case.
        return encodeStr;
    }
    
    public static void main(String[] args) {
        String text = "";
        System.out.println(encode(text));
    }
    
    
    /**
     * @功能 : 对密码做摘要并返回十六进制字符串
     */
    public static String md5Password(String password){
        try{
            //得到一个信息摘要器
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(password.getBytes());
            StringBuffer buffer = new StringBuffer();
            //把每一个byte 做一个与运算 0xff;
            for (byte b : result) {
                //与运算
                int number = b&0xff;
                // The 0xff mask above turns a negative byte into its unsigned value; for example,
                // -89 becomes 167, which prints as "a7".
                String str = Integer.toHexString(number);
                // toHexString drops leading zeros, so 0x05 prints as "5" and needs the "0" prefix
                // to keep two digits per byte.
                if (str.length()==1) {
                    buffer.append("0");
                }
                buffer.append(str);
            }
            
            //加密后的结果
            return buffer.toString();
        }catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            // Unlike encode, which returns null, this method returns an empty string when MD5 is
            // unavailable.
            return "";
        }
    }
}
