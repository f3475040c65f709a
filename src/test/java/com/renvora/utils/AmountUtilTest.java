package com.renvora.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The amounts that the payment screens show: the server sends cents, the screens show yuan. */
@RunWith(RobolectricTestRunner.class)
public class AmountUtilTest {

    @Test
    public void centsAreShownAsYuanWithTwoDecimals() {
        assertEquals("123.45", AmountUtil.getAmount("12345"));
        assertEquals("0.05", AmountUtil.getAmount("5"));
    }

    @Test
    public void emptyOrNullTextShowsZero() {
        assertEquals("0", AmountUtil.getAmount((String) null));
        assertEquals("0", AmountUtil.getAmount(""));
        assertEquals("0", AmountUtil.getAmount("null"));
    }
}
