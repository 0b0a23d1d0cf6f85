/*
 * Checks that SkuConverter.convertAll turns store SkuDetails into ExpiringSubscription plans. Only
 * the monthly and yearly periods come through, in input order, with price and micros carried over.
 * A bracketed suffix is cut from a title only when its bracket is closed.
 */
package com.ralverex.nixie.billing;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.SkuDetails;
import com.ralverex.nixie.model.ExpiringSubscription;
import com.ralverex.nixie.model.Subscription;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 11: the store's products as the plans shown (SkuConverter).
 */
@RunWith(RobolectricTestRunner.class)
public class SkuConverterTest {

    /**
     * Builds a subscription SkuDetails from JSON in which only id, title and period vary, so every
     * plan is priced "$1", or 1000000 micros, as the first test reads back.
     */
    private static SkuDetails sku(String id, String title, String period) throws Exception {
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"title\":\"" + title
                + "\",\"description\":\"d\",\"price\":\"$1\",\"price_amount_micros\":1000000,"
                + "\"subscriptionPeriod\":\"" + period + "\"}");
    }

    @Test
    public void mapsKnownPeriodsAndDropsOthers() throws Exception {
        // Three plans go in, P1M, P1W and P1Y; the weekly one has no mapped period, so the two
        // results are m, then y.
        List<ExpiringSubscription> subs = SkuConverter.convertAll(Arrays.asList(
                sku("m", "Monthly", "P1M"), sku("w", "Weekly", "P1W"), sku("y", "Yearly", "P1Y")));

        assertEquals(2, subs.size());
        assertEquals("m", subs.get(0).productId);
        assertEquals(Subscription.SubscriptionPeriod.ONE_MONTH, subs.get(0).period);
        assertEquals("y", subs.get(1).productId);
        assertEquals(Subscription.SubscriptionPeriod.YEAR, subs.get(1).period);
        assertEquals("$1", subs.get(1).price);
        assertEquals(1000000, subs.get(1).priceAmountMicros);
    }

    @Test
    public void stripsTheBracketedAppNameFromTitles() throws Exception {
        List<ExpiringSubscription> subs = SkuConverter.convertAll(Arrays.asList(
                sku("a", "Premium (Nixie)", "P1M"), sku("b", "Premium (Nixie", "P1M")));

        // The first title keeps the space before its bracket, while the second, which has no
        // closing bracket, is left whole.
        assertEquals("Premium ", subs.get(0).title);
        assertEquals("Premium (Nixie", subs.get(1).title);
    }
}
