package com.ralverex.nixie.model;

import java.util.Objects;

public abstract class Subscription {

    public String sku;
    public String orderId;
    public String purchaseToken;

    public SubscriptionPeriod period;
    public String activationCode;
    public int periodPriority;

    public Subscription(String sku,
                        String orderId,
                        String purchaseToken,
                        SubscriptionPeriod period,
                        String activationCode) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.period = period;
        this.activationCode = activationCode;
        // Worked out once from period, so later changes to the public period field do not update
        // it.
        this.periodPriority = PeriodPriorityUtil.getPriority(period);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Subscription that = (Subscription) o;
        // This object's sku, orderId, purchaseToken and activationCode must be non-null or this
        // throws; null fields on the other side just give false.
        return periodPriority == that.periodPriority &&
                sku.equals(that.sku) &&
                orderId.equals(that.orderId) &&
                purchaseToken.equals(that.purchaseToken) &&
                period == that.period &&
                activationCode.equals(that.activationCode);
    }

    @Override
    public int hashCode() {
        // period is left out, which still agrees with equals because equal objects hash the same.
        return Objects.hash(sku,
                orderId,
                purchaseToken,
                activationCode,
                periodPriority);
    }

    public enum SubscriptionPeriod {
        ONE_MONTH(1), THREE_MONTHS(3), HALF_YEAR(6), YEAR(12), LIFE_TIME(1200);

        SubscriptionPeriod(int months) {
        }
    }
}
