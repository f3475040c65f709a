package com.renvora.invitation.utils;

import com.elrinex.mpos.tools.Util;

public class PhoneNoUtils {

    /**
     * A mainland mobile number, as Util.isPhone checks it.
     */
    public static boolean isMobileNO(String phone) {
        return Util.isPhone(phone);
    }
}
