/*
 * Checks Util's static input validators against samples they must accept and reject. Phone numbers
 * are judged by length and leading digits, 18-digit ID numbers by their check digit, and login
 * passwords by their mix of characters and their length.
 */
package com.elrinex.mpos.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input checks the login, registration and real-name screens make before they send anything. */
public class UtilTest {

    @Test
    public void phoneNumberIsElevenDigitsOfAMobileRange() {
        assertTrue(Util.isPhone("13812345678"));
        assertFalse(Util.isPhone("12812345678"));
        assertFalse(Util.isPhone("1381234567"));
        assertFalse(Util.isPhone(null));
    }

    @Test
    public void idNumberOfEighteenDigitsMustCarryItsCheckDigit() {
        assertTrue(Util.isIdentifyId("11010519491231002X"));
        assertFalse(Util.isIdentifyId("110105194912310021"));
    }

    @Test
    public void loginPasswordNeedsLettersAndDigits() {
        assertTrue(Util.isLoginPwd("abc123"));
        assertFalse(Util.isLoginPwd("123456"));
        assertFalse(Util.isLoginPwd("abcdef"));
        // ab12 mixes letters and digits yet fails, so length is checked too.
        assertFalse(Util.isLoginPwd("ab12"));
    }
}
