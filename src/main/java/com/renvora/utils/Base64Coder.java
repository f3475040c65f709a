package com.renvora.utils;

import com.elrinex.mpos.tools.Util;

public class Base64Coder {

    /**
     * Base64 (one line) of the text's UTF-8 bytes, as Util.strToBaseString.
     */
    public static String encodeString(String s) {
        return Util.strToBaseString(s);
    }
}
