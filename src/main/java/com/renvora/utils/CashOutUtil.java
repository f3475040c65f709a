/*
 * Encodes a password in two ways. One AES-encrypts its bytes with the account's app key and
 * converts them through Util.byteToBaseString. The other MD5-hashes it and Base64-encodes the raw
 * digest bytes without padding or line breaks. Both return an empty string for null or empty
 * input.
 */
package com.renvora.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.prisator.connect.utils.AESUtils;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.nexgo.common.ByteUtils;

public class CashOutUtil {
    public static String pswAesEncode(String psw) {
        if (TextUtils.isEmpty(psw)) {
            return "";
        }
        byte[] pswEncryInfo = AESUtils.encrypt(AccountManager.getInstance().getAesAppKey().getBytes(), psw.getBytes());
        return Util.byteToBaseString(pswEncryInfo);
    }

    public static String pswEncode(String psw) {
        if (TextUtils.isEmpty(psw)) {
            return "";
        }
        byte[] bytes = ByteUtils.hexString2ByteArray(MD5.encode(psw));
        return Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
