/*
 * Checks that NumberFormatter.formatPrice lays out 4990000 micros (4.99) like the sample price it
 * gets, following the sample's symbol position, spacing and decimal separator.
 */
package com.ralverex.nixie.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 5 and 11: prices in the store's currency layout (NumberFormatter).
 */
@RunWith(RobolectricTestRunner.class)
public class NumberFormatterTest {

    @Test
    public void followsTheSamplesCurrencyLayout() {
        assertEquals("$4.99", NumberFormatter.formatPrice("$39.99", 4990000));
        assertEquals("4,99 €", NumberFormatter.formatPrice("39,99 €", 4990000));
    }
}
