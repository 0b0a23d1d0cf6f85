/*
 * A Subscription that also carries its price as a long in micros, next to the display price
 * string.
 */
package com.ralverex.nixie.model;

public final class ExpiringSubscription extends Subscription {

    /**
     * Left out of Subscription's equals and hashCode, so two offers that differ only here compare
     * equal.
     */
    public long priceAmountMicros;

    public ExpiringSubscription(String title,
                                String description,
                                String price,
                                SubscriptionPeriod period,
                                String productId,
                                long priceAmountMicros) {
        super(title, description, price, period, productId);
        this.priceAmountMicros = priceAmountMicros;
    }
}
