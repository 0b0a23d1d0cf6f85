// Stand-in for Google Play Billing's Purchase: a purchase as the store reports it, its JSON
// (packageName, productId or productIds, purchaseToken, purchaseState, acknowledged) and signature.
// As in Play's JSON, purchaseState 4 means pending and any other value purchased; a missing
// "acknowledged" counts as acknowledged.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no getOrderId, getPurchaseTime or isAutoRenewing, which the real Purchase offers. The
 * members shown read the JSON as the real class does.
 */
public class Purchase {
  private final String originalJson;
  private final String signature;
  private final JSONObject json;

  public Purchase(String originalJson, String signature) throws JSONException {
    this.originalJson = originalJson;
    this.signature = signature;
    this.json = new JSONObject(originalJson);
  }

  public String getOriginalJson() {
    return originalJson;
  }

  public String getPackageName() {
    return json.optString("packageName");
  }

  public int getPurchaseState() {
    return json.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
  }

  public String getPurchaseToken() {
    return json.optString("token", json.optString("purchaseToken"));
  }

  public String getSignature() {
    return signature;
  }

  public ArrayList<String> getSkus() {
    ArrayList<String> skus = new ArrayList<String>();
    JSONArray ids = json.optJSONArray("productIds");
    if (ids != null) {
      for (int i = 0; i < ids.length(); i++) {
        skus.add(ids.optString(i));
      }
    } else if (json.has("productId")) {
      skus.add(json.optString("productId"));
    }
    return skus;
  }

  public boolean isAcknowledged() {
    return json.optBoolean("acknowledged", true);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Purchase)) {
      return false;
    }
    Purchase other = (Purchase) o;
    return originalJson.equals(other.originalJson)
        && (signature == null ? other.signature == null : signature.equals(other.signature));
  }

  @Override
  public int hashCode() {
    return originalJson.hashCode();
  }

  @Override
  public String toString() {
    return "Purchase. Json: " + originalJson;
  }

  public static final class PurchaseState {
    public static final int UNSPECIFIED_STATE = 0;
    public static final int PURCHASED = 1;
    public static final int PENDING = 2;

    private PurchaseState() {
    }
  }

  public static class PurchasesResult {
    private final BillingResult billingResult;
    private final List<Purchase> purchasesList;

    public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
      this.billingResult = billingResult;
      this.purchasesList = purchasesList;
    }

    public BillingResult getBillingResult() {
      return billingResult;
    }

    public int getResponseCode() {
      return billingResult.getResponseCode();
    }

    public List<Purchase> getPurchasesList() {
      return purchasesList;
    }
  }
}
