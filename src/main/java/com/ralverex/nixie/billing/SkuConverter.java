/*
 * Turns billing product details into ExpiringSubscription models. The title loses its
 * parenthesized part, the period comes from the subscription period code, and products with an
 * unrecognized period are left out.
 */
package com.ralverex.nixie.billing;

import com.android.billingclient.api.SkuDetails;
import com.ralverex.nixie.model.ExpiringSubscription;
import com.ralverex.nixie.model.Subscription;

import java.util.ArrayList;
import java.util.List;

public final class SkuConverter {

  /**
   * Removes the span from the first '(' to the last ')', both included. For example, in "Year
   * (App)" left is 5 and right is 9, so "(App)" is cut and "Year " remains with its space. A
   * string without such a pair is returned unchanged.
   */
  private static String stripParentheses(String str) {
    String result = str;
    int left = str.indexOf("(");
    int right = str.lastIndexOf(")");
    if (left >= 0 && left < right && right > left
        && right < str.length()) {
      String parenthesized = str.substring(left, right + 1);
      result = str.replace(parenthesized, "");
    }
    return result;
  }

  private static Subscription.SubscriptionPeriod toPeriod(SkuDetails sku) {
    // Product id "134" maps to LIFE_TIME before its period is read.
    if (sku.getSku().equals("134")) {
      return Subscription.SubscriptionPeriod.LIFE_TIME;
    }
    String period = sku.getSubscriptionPeriod();
    switch (period) {
      case "P1M":
        return Subscription.SubscriptionPeriod.ONE_MONTH;
      case "P3M":
        return Subscription.SubscriptionPeriod.THREE_MONTHS;
      case "P6M":
        return Subscription.SubscriptionPeriod.HALF_YEAR;
      case "P1Y":
        return Subscription.SubscriptionPeriod.YEAR;
      default:
        // Any period code other than these four gives null, and convertAll then drops the product.
        return null;
    }
  }

  private static ExpiringSubscription toProductInfo(SkuDetails details) {
    String title = stripParentheses(details.getTitle());
    String summary = details.getDescription();
    String sku = details.getSku();
    String price = details.getPrice();

    Subscription.SubscriptionPeriod period = toPeriod(details);
    if (period == null) {
      return null;
    }
    long priceAmountMicros = details.getPriceAmountMicros();
    return new ExpiringSubscription(title, summary, price, period, sku, priceAmountMicros);
  }

  /**
   * Keeps input order and skips products with no period, so the result can be shorter than the
   * input.
   */
  public static List<ExpiringSubscription> convertAll(List<SkuDetails> skuDetailsList) {
    List<ExpiringSubscription> res = new ArrayList<>();
    for (SkuDetails sku : skuDetailsList) {
      ExpiringSubscription info = toProductInfo(sku);
      if (info != null) {
        res.add(info);
      }
    }
    return res;
  }
}
