package com.ralverex.nixie.billing;

import java.util.Arrays;
import java.util.List;

public final class SubscriptionSkus {

  /**
   * The product ids of the app's subscriptions in the store.
   */
  public static final List<String> SUBSCRIPTION_SKUS = Arrays.asList(
      "nixie.subscription.month",
      "nixie.subscription.year");
}
