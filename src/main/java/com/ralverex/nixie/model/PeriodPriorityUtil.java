/*
 * Ranks subscription periods: YEAR gets 100, ONE_MONTH 99 and every other period 0; a null period
 * throws.
 */
package com.ralverex.nixie.model;

public final class PeriodPriorityUtil {

    public static int getPriority(Subscription.SubscriptionPeriod period) {
        switch (period) {
            case YEAR:
                return 100;
            case ONE_MONTH:
                return 99;
            default:
                return 0;
        }
    }
}
