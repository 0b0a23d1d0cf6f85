// Stand-in for Google Play Billing's BillingClient: answers as a Play store with nothing bought.
// Its catalogue holds the app's two subscriptions; the purchase flow ends unpaid (USER_CANCELED).
// Asynchronous answers are posted to the main looper; after endConnection nothing answers.
// The store's purchases are the package-private list ownedPurchases, which only tests (in this
// package) fill; acknowledging one of them records it as acknowledged in that list.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
  /** Purchases the store holds for this user; a purchase's type is its product's catalogue type. */
  static final List<Purchase> ownedPurchases = new ArrayList<Purchase>();

  private static final String[] CATALOGUE = {
      "{\"productId\":\"nixie.subscription.month\",\"type\":\"subs\","
          + "\"title\":\"Nixie Premium Monthly (Nixie)\","
          + "\"description\":\"All premium features, billed every month.\",\"price\":\"$4.99\","
          + "\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\","
          + "\"subscriptionPeriod\":\"P1M\"}",
      "{\"productId\":\"nixie.subscription.year\",\"type\":\"subs\","
          + "\"title\":\"Nixie Premium Yearly (Nixie)\","
          + "\"description\":\"All premium features, billed every year.\",\"price\":\"$39.99\","
          + "\"price_amount_micros\":39990000,\"price_currency_code\":\"USD\","
          + "\"subscriptionPeriod\":\"P1Y\"}"
  };

  private final PurchasesUpdatedListener purchasesListener;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private boolean ready;
  private boolean ended;

  private BillingClient(PurchasesUpdatedListener purchasesListener) {
    this.purchasesListener = purchasesListener;
  }

  /**
   * The context is ignored, unlike Play Billing, which needs it to reach the Play Store service.
   */
  public static Builder newBuilder(Context context) {
    return new Builder();
  }

  /**
   * Setup always ends OK and onBillingServiceDisconnected is never called, unlike Play Billing,
   * where setup can fail or the connection can drop.
   */
  public void startConnection(final BillingClientStateListener listener) {
    answer(() -> {
      ready = true;
      listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    });
  }

  public void endConnection() {
    ended = true;
    ready = false;
  }

  public BillingResult isFeatureSupported(String feature) {
    if (!ready) {
      return disconnected();
    }
    return FeatureType.SUBSCRIPTIONS.equals(feature)
        ? result(BillingResponseCode.OK, "")
        : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
  }

  public Purchase.PurchasesResult queryPurchases(String skuType) {
    ArrayList<Purchase> found = new ArrayList<Purchase>();
    if (!ready) {
      return new Purchase.PurchasesResult(disconnected(), found);
    }
    synchronized (ownedPurchases) {
      for (Purchase purchase : ownedPurchases) {
        if (typeOf(purchase).equals(skuType)) {
          found.add(purchase);
        }
      }
    }
    return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), found);
  }

  /**
   * Answers from the fixed two-item CATALOGUE rather than from Google Play.
   */
  public void querySkuDetailsAsync(SkuDetailsParams params,
                                   final SkuDetailsResponseListener listener) {
    if (!ready) {
      final BillingResult disconnected = disconnected();
      answer(() -> listener.onSkuDetailsResponse(disconnected, null));
      return;
    }
    final List<SkuDetails> found = new ArrayList<SkuDetails>();
    for (SkuDetails details : catalogue()) {
      if (details.getType().equals(params.getSkuType())
          && params.getSkusList() != null && params.getSkusList().contains(details.getSku())) {
        found.add(details);
      }
    }
    answer(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
  }

  /**
   * No purchase screen opens and no purchase is ever made. The stub posts USER_CANCELED, or
   * ITEM_ALREADY_OWNED for an owned product, with null purchases. Play Billing instead shows its
   * purchase dialog.
   */
  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    if (!ready) {
      return disconnected();
    }
    SkuDetails details = params.getSkuDetails();
    if (details == null) {
      return result(BillingResponseCode.DEVELOPER_ERROR, "SkuDetails must be provided.");
    }
    final int outcome = owns(details.getSku())
        ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.USER_CANCELED;
    answer(() -> purchasesListener.onPurchasesUpdated(result(outcome, ""), null));
    return result(BillingResponseCode.OK, "");
  }

  /**
   * Only rewrites the entry in ownedPurchases, whereas Play Billing sends the acknowledgement to
   * Google Play.
   */
  public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                  final AcknowledgePurchaseResponseListener listener) {
    if (!ready) {
      final BillingResult disconnected = disconnected();
      answer(() -> listener.onAcknowledgePurchaseResponse(disconnected));
      return;
    }
    int code = BillingResponseCode.ITEM_NOT_OWNED;
    synchronized (ownedPurchases) {
      for (int i = 0; i < ownedPurchases.size(); i++) {
        Purchase purchase = ownedPurchases.get(i);
        if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
          code = BillingResponseCode.OK;
          if (!purchase.isAcknowledged()) {
            ownedPurchases.set(i, acknowledged(purchase));
          }
        }
      }
    }
    final BillingResult answer = result(code, "");
    answer(() -> listener.onAcknowledgePurchaseResponse(answer));
  }

  private void answer(final Runnable callback) {
    mainHandler.post(() -> {
      if (!ended) {
        callback.run();
      }
    });
  }

  private static BillingResult result(int code, String message) {
    return new BillingResult(code, message);
  }

  private static BillingResult disconnected() {
    return result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready.");
  }

  private static List<SkuDetails> catalogue() {
    List<SkuDetails> list = new ArrayList<SkuDetails>();
    try {
      for (String json : CATALOGUE) {
        list.add(new SkuDetails(json));
      }
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    return list;
  }

  private static String typeOf(Purchase purchase) {
    for (SkuDetails details : catalogue()) {
      if (purchase.getSkus().contains(details.getSku())) {
        return details.getType();
      }
    }
    return SkuType.INAPP;
  }

  private static boolean owns(String sku) {
    synchronized (ownedPurchases) {
      for (Purchase purchase : ownedPurchases) {
        if (purchase.getSkus().contains(sku)) {
          return true;
        }
      }
    }
    return false;
  }

  private static Purchase acknowledged(Purchase purchase) {
    try {
      JSONObject json = new JSONObject(purchase.getOriginalJson());
      json.put("acknowledged", true);
      return new Purchase(json.toString(), purchase.getSignature());
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  public static final class Builder {
    private PurchasesUpdatedListener listener;
    private boolean pendingPurchases;

    private Builder() {
    }

    public Builder setListener(PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    public Builder enablePendingPurchases() {
      this.pendingPurchases = true;
      return this;
    }

    public BillingClient build() {
      if (listener == null) {
        throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
      }
      if (!pendingPurchases) {
        throw new IllegalArgumentException("Support for pending purchases must be enabled.");
      }
      return new BillingClient(listener);
    }
  }

  public static final class BillingResponseCode {
    public static final int SERVICE_TIMEOUT = -3;
    public static final int FEATURE_NOT_SUPPORTED = -2;
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int DEVELOPER_ERROR = 5;
    public static final int ERROR = 6;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ITEM_NOT_OWNED = 8;

    private BillingResponseCode() {
    }
  }

  public static final class SkuType {
    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";

    private SkuType() {
    }
  }

  public static final class FeatureType {
    public static final String SUBSCRIPTIONS = "subscriptions";

    private FeatureType() {
    }
  }
}
