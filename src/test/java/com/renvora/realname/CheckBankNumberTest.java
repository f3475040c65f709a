package com.renvora.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** The bank card check of the real-name and card screens: length and the Luhn check digit. */
public class CheckBankNumberTest {

    @Test
    public void aCardNumberWithItsCheckDigitPasses() {
        assertEquals("true", CheckBankNumber.luhmCheck("6222021234567890128"));
    }

    @Test
    public void aWrongCheckDigitOrLengthGivesAMessage() {
        assertNotEquals("true", CheckBankNumber.luhmCheck("6222021234567890123"));
        assertNotEquals("true", CheckBankNumber.luhmCheck("62220212345"));
        assertNotEquals("true", CheckBankNumber.luhmCheck(""));
    }
}
