package com.ralverex.nixie.billing;

import com.ralverex.nixie.model.Subscription;

import java.util.Comparator;

/**
 * Lowest periodPriority first, so a reversed sort puts the year first.
 */
public class SubscriptionComparator implements Comparator<Subscription> {

  @Override
  public int compare(Subscription a, Subscription b) {
    return Integer.compare(a.periodPriority, b.periodPriority);
  }
}
