// Stand-in for Google Play Billing's SkuDetails: a product as the store describes it in JSON
// (productId, type, title, description, price, price_amount_micros, subscriptionPeriod).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
  private final String originalJson;
  private final JSONObject json;

  public SkuDetails(String originalJson) throws JSONException {
    this.originalJson = originalJson;
    this.json = new JSONObject(originalJson);
  }

  public String getSku() {
    return json.optString("productId");
  }

  /**
   * getType is package-private in this stub, while Play Billing's SkuDetails makes it public.
   */
  String getType() {
    return json.optString("type");
  }

  public String getSubscriptionPeriod() {
    return json.optString("subscriptionPeriod");
  }

  public String getTitle() {
    return json.optString("title");
  }

  public String getDescription() {
    return json.optString("description");
  }

  public String getPrice() {
    return json.optString("price");
  }

  public long getPriceAmountMicros() {
    return json.optLong("price_amount_micros");
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SkuDetails && originalJson.equals(((SkuDetails) o).originalJson);
  }

  @Override
  public int hashCode() {
    return originalJson.hashCode();
  }

  @Override
  public String toString() {
    return "SkuDetails: " + originalJson;
  }
}
