package com.ralverex.nixie.model;

public final class ExpiringSubscription extends Subscription {

    /**
     * Not part of equals or hashCode, so two objects that differ only here compare equal.
     */
    public long expiryTime;

    public ExpiringSubscription(String sku,
                                String orderId,
                                String purchaseToken,
                                SubscriptionPeriod period,
                                String activationCode,
                                long expiryTime) {
        super(sku, orderId, purchaseToken, period, activationCode);
        this.expiryTime = expiryTime;
    }
}
