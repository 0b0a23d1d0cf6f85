/*
 * Base for store offers. The constructor stores the display fields and derives periodPriority from
 * the period through PeriodPriorityUtil, and equals and hashCode compare by those values.
 */
package com.ralverex.nixie.model;

import java.util.Objects;

public abstract class Subscription {

    public String title;
    public String description;
    public String price;

    public SubscriptionPeriod period;
    public String productId;
    /**
     * Derived once in the constructor, e.g. YEAR gives 100; it does not change if period is
     * reassigned later.
     */
    public int periodPriority;

    public Subscription(String title,
                        String description,
                        String price,
                        SubscriptionPeriod period,
                        String productId) {
        this.title = title;
        this.description = description;
        this.price = price;
        this.period = period;
        this.productId = productId;
        this.periodPriority = PeriodPriorityUtil.getPriority(period);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Subscription that = (Subscription) o;
        // This object's title, description, price and productId must be non-null or this
        // throws; null fields on the other side just give false.
        return periodPriority == that.periodPriority &&
                title.equals(that.title) &&
                description.equals(that.description) &&
                price.equals(that.price) &&
                period == that.period &&
                productId.equals(that.productId);
    }

    @Override
    public int hashCode() {
        // Uses every field that equals checks except period; objects that are equal still hash
        // alike, because equals also requires all of these fields to match.
        return Objects.hash(title,
                description,
                price,
                productId,
                periodPriority);
    }

    /**
     * Declaration order plays no part in ranking; PeriodPriorityUtil supplies the priority.
     */
    public enum SubscriptionPeriod {
        ONE_MONTH(1), THREE_MONTHS(3), HALF_YEAR(6), YEAR(12), LIFE_TIME(1200);

        SubscriptionPeriod(int months) {
        }
    }
}
