package com.caldatec;

import static org.junit.Assert.assertEquals;

import com.caldatec.JCservice.DialogUtils;

import org.junit.Test;

/** The money helpers the betting and quick-select totals rest on. */
public class MoneyRulesTest {
    @Test
    public void plainAmountsAndHalfUpRounding() {
        // ten million and more print as plain digits, not in exponent form
        assertEquals("10000000", DialogUtils.floatToPlainString(1.0E7f));
        assertEquals("12.5", DialogUtils.floatToPlainString(12.5f));
        assertEquals("3", DialogUtils.floatToPlainString(3f));
        // 1.005 rounds up, though its binary double lies just below
        assertEquals(1.01, DialogUtils.addDouble(1.0, 0.005, 2), 0);
    }
}
