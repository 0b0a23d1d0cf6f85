/*
 * Wraps one BillingClient behind a process-wide instance that connects, loads owned purchases and
 * subscription product details, and reports them to one BillingListener.Callback. getInstance
 * builds the client and calls refresh. If the client is not connected, refresh connects first and
 * runs the two queries in onConnected; if it is, refresh runs them directly. Purchase queries
 * merge in-app and subscription results. Each bought item then passes signature verification and
 * is either acknowledged, which triggers a new query through onAcknowledgePurchaseResponse, or
 * added to the list and reported. Product details are cached for launchPurchase and converted for
 * the callback, and errors are kept in lastError.
 */
package com.ralverex.nixie.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ralverex.nixie.R;
import com.ralverex.nixie.billing.BillingListener;
import com.ralverex.nixie.billing.PurchaseConverter;
import com.ralverex.nixie.billing.SignatureVerifier;
import com.ralverex.nixie.billing.SubscriptionSkus;
import com.ralverex.nixie.model.ExpiringSubscription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The helper is registered as its own purchase-update, product-details and acknowledge listener,
 * so every library callback comes back to this one object.
 */
public class BillingHelper implements PurchasesUpdatedListener, SkuDetailsResponseListener,
    AcknowledgePurchaseResponseListener, BillingListener {

  private static final String TAG = "AdLock BillingHelper";
  /**
   * Passed to SignatureVerifier for every purchase check in verifySignature; a purchase that fails
   * the check is skipped.
   */
  private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

  /**
   * Cleared by disconnect, so the next getInstance builds a fresh helper and a fresh client.
   */
  private static BillingHelper instance = null;
  private BillingClient billingClient;
  private Context context;
  /**
   * Set true only by a setup that returned OK and false only on service disconnect; refresh and
   * runWhenConnected read it to decide whether to connect before querying.
   */
  private boolean connected;
  /**
   * Replaced on every two-argument getInstance call, even with null, so only the most recent
   * screen gets results.
   */
  private BillingListener.Callback listener;
  /**
   * Kept for a screen that opens later: the last error's string resource (0 for none) and the
   * last loaded plans (null until loaded).
   */
  private int lastError;
  private List<ExpiringSubscription> subscriptions;

  /**
   * Product details gathered across responses; launchPurchase searches only this list, so a
   * product can be bought only after its details have arrived.
   */
  private final List<SkuDetails> skuDetailsList = new ArrayList<>();
  /**
   * Owned purchases from the latest non-empty query, plus acknowledged ones added by
   * handlePurchase; the whole list is converted and sent to the callback.
   */
  private final List<Purchase> purchases = new ArrayList<>();

  /**
   * The answer arrives later and asynchronously in onSkuDetailsResponse.
   */
  private void querySubscriptionDetails() {
    querySkuDetails(BillingClient.SkuType.SUBS, SubscriptionSkus.SUBSCRIPTION_SKUS);
  }

  private BillingClient buildBillingClient(
      Context context) {
    BillingClient.Builder b =
        BillingClient.newBuilder(context);
    b.setListener(this);
    // Lets purchases arrive in PENDING state; handlePurchase leaves those alone until they turn
    // PURCHASED.
    b.enablePendingPurchases();
    return b.build();
  }

  private void startConnection(Runnable action) {
    // Starts the non-blocking service connection; the action runs once setup succeeds.
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingServiceDisconnected() {
        // Only the flag is cleared and nothing reconnects here; the next refresh or
        // runWhenConnected call starts a new connection.
        connected = false;
      }

      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          connected = true;
          if (action != null) {
            action.run();
          }
        } else {
          // On failure the action is dropped and connected stays false, so queued queries or
          // launches never run; the error goes to lastError and to the callback.
          reportError(getErrorResId(billingResult.getResponseCode()));
        }
      }
    });
  }

  /**
   * An IOException from the verifier yields false, so a check that cannot run counts as a bad
   * signature.
   */
  private boolean verifySignature(String signedData, String signature) {
    boolean res = false;
    try {
      res = SignatureVerifier.verify(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
    } catch (IOException e) {
      Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
    }
    return res;
  }

  /**
   * Logs any non-OK answer and reports support only for OK; called from inside queryPurchases2
   * once the connection is up.
   */
  private boolean areSubscriptionsSupported2() {
    BillingResult
        billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      Log.w(TAG, "areSubscriptionsSupported() got an error response: "
          + billingResult);
    }
    return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
  }

  /**
   * Runs the task now if the last setup succeeded; otherwise it connects first and runs the task
   * only if setup returns OK.
   */
  private void runWhenConnected(Runnable runnable) {
    if (connected) {
      runnable.run();
    } else {
      startConnection(runnable);
    }
  }

  /**
   * Linear search by product id; returns the first match, or null when that product's details have
   * not been loaded.
   */
  private SkuDetails findSkuDetails(
      String productId, List<SkuDetails> details) {
    SkuDetails sd = null;
    for (SkuDetails d : details) {
      if (d.getSku().equals(productId)) {
        sd = d;
        break;
      }
    }
    return sd;
  }

  /**
   * Maps a library response code to a string resource for display. Codes without a case, OK
   * included, fall back to billing_ERROR; for example, ITEM_UNAVAILABLE gives
   * billing_ITEM_UNAVAILABLE and FEATURE_NOT_SUPPORTED gives billing_ERROR.
   */
  public static int getErrorResId(int billingResponse) {
    int messageId;
    switch (billingResponse) {
      case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
        messageId = R.string.billing_DEVELOPER_ERROR;
        break;
      case BillingClient.BillingResponseCode.ERROR:
        messageId = R.string.billing_ERROR;
        break;
      case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
        messageId = R.string.billing_ITEM_UNAVAILABLE;
        break;
      case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
        messageId = R.string.billing_SERVICE_DISCONNECTED;
        break;
      case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
        messageId = R.string.billing_SERVICE_UNAVAILABLE;
        break;
      case BillingClient.BillingResponseCode.USER_CANCELED:
        messageId = R.string.billing_USER_CANCELED;
        break;

      case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
        messageId = R.string.billing_BILLING_UNAVAILABLE;
        break;

      default:
        messageId = R.string.billing_ERROR;
        break;
    }
    return messageId;
  }

  /**
   * Kept as the last error, and reported to the callback when one is set.
   */
  private void reportError(int errorResId) {
    lastError = errorResId;
    if (listener != null) {
      listener.onError(errorResId);
    }
  }

  /**
   * Builds and connects the helper on first use, with no callback yet; later calls return it as
   * it is, so a screen that opens later replays the kept results instead of querying again.
   */
  public static BillingHelper getInstance(Context context) {
    return instance != null ? instance : getInstance(context, null);
  }

  public void setListener(BillingListener.Callback listener) {
    this.listener = listener;
  }

  public int getLastError() {
    return lastError;
  }

  public List<ExpiringSubscription> getSubscriptions() {
    return subscriptions;
  }

  /**
   * Reuses or creates the single instance, replaces both callback and context, then refreshes so
   * the new callback receives purchases and products again.
   */
  public static BillingHelper getInstance(Context context,
                                          BillingListener.Callback callback) {
    if (instance == null) {
      instance = new BillingHelper();
    }
    instance.listener = callback;
    instance.context = context;
    instance.refresh();
    return instance;
  }

  /**
   * The context is used only when the client is first built; later calls keep the client made from
   * the first context.
   */
  private void refresh() {
    if (billingClient == null) {
      billingClient = buildBillingClient(context);
    }
    if (!connected) {
      connect();
    } else {
      queryPurchases2();
      querySubscriptionDetails();
    }
  }

  /**
   * Only PURCHASED items with a valid signature go further. An unacknowledged item is acknowledged
   * and reaches the callback later, through the re-query in onAcknowledgePurchaseResponse. An
   * acknowledged item is kept and the full list is sent at once.
   */
  private void handlePurchase(Purchase purchase) {
    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
      if (!verifySignature(purchase.getOriginalJson(),
          purchase.getSignature())) {
        Log.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
        return;
      }
// Acknowledge the purchase if it hasn't already been acknowledged.
      if (!purchase.isAcknowledged()) {
        AcknowledgePurchaseParams.Builder builder =
            AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
      } else {
        Log.i(TAG, "Handle acknowledged purchase!");
        // Items coming from processPurchaseResult are already in the list; this adds only those
        // arriving through onPurchasesUpdated.
        if (!purchases.contains(purchase)) {
          purchases.add(purchase);
        }
        if (listener != null) {
          listener.onPurchasesLoaded(PurchaseConverter.convert(this.purchases));
        }
      }
    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
      // Pending purchases are not handled here.
    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
      // Unspecified state is not handled here.
    }
  }

  /**
   * Ends the connection and drops the instance; the next getInstance starts over without cached
   * details, purchases or lastError.
   */
  @Override
  public void disconnect() {
    if (billingClient != null) {
      billingClient.endConnection();
    }
    instance = null;
  }

  /**
   * Does nothing when the product's details are not cached yet, and makes no connection check of
   * its own.
   */
  @Override
  public void launchPurchase(
      String productId, Activity activity) {
    SkuDetails sd = findSkuDetails(productId, skuDetailsList);
    Runnable launchFlowRunnable = () -> launchBillingFlow(sd, activity);
    if (sd != null) {
      launchFlowRunnable.run();
    }
  }

  private void logFlowResponse(int responseCode) {
    Log.d(TAG, "Flow response code: " + responseCode);
  }

  /**
   * The flow's result code is only logged; the purchase itself arrives later in
   * onPurchasesUpdated.
   */
  private void launchBillingFlow(SkuDetails sd, Activity activity) {
    BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
    params.setSkuDetails(sd);
    BillingFlowParams flowParams = params.build();
    int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
    logFlowResponse(responseCode);
  }

  /**
   * A null or empty list leaves the cached purchases untouched; a non-empty one replaces the cache
   * before each item is handled.
   */
  private void processPurchaseResult(Purchase.PurchasesResult purchaseResult) {
    if (purchaseResult.getPurchasesList() != null) {
      Log.d(TAG, "Purchase result: purchases: " + purchaseResult.getPurchasesList().size());
      if (!purchaseResult.getPurchasesList().isEmpty()) {
        this.purchases.clear();
        this.purchases.addAll(purchaseResult.getPurchasesList());
        for (Purchase purchase : purchaseResult.getPurchasesList()) {
          handlePurchase(purchase);
        }
      }
    }
  }

  /**
   * The whole block runs synchronously inside runWhenConnected. It queries in-app purchases,
   * appends subscription purchases when they are supported and that query returned OK, and then
   * processes the merged list.
   */
  private void queryPurchases2() {
    runWhenConnected(
        () -> {
          long time = System.currentTimeMillis();
          Purchase.PurchasesResult result =
              billingClient.queryPurchases(BillingClient.SkuType.INAPP);
          Log.i("AdLock BillingHelper",
              "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                  + "ms");
// If there are subscriptions supported, we add subscription rows as well
          if (areSubscriptionsSupported2()) {
            Purchase.PurchasesResult subscriptionResult
                = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            Log.i("AdLock BillingHelper",
                "Querying purchases and subscriptions elapsed time: "
                    + (System.currentTimeMillis() - time) + "ms");
            Log.i("AdLock BillingHelper",
                "Querying subscriptions result code: "
                    + subscriptionResult.getResponseCode()
                    + " res: " + subscriptionResult.getPurchasesList().size());

            if (subscriptionResult.getResponseCode()
                == BillingClient.BillingResponseCode.OK) {
              // Subscription purchases are appended to the in-app result's own list, so
              // processPurchaseResult sees both kinds in one pass.
              result.getPurchasesList().addAll(
                  subscriptionResult.getPurchasesList());
            } else {
              Log.e(TAG, "Got an error response trying to query subscription purchases");
            }
          } else if (result.getResponseCode()
              == BillingClient.BillingResponseCode.OK) {
            // The in-app result is processed below in every branch, whatever its response code.
            Log.i(TAG, "Skipped subscription purchases query since they are not supported");
          } else {
            Log.w(TAG, "queryPurchases() got an error response code: " +
                result.getResponseCode());
          }
          processPurchaseResult(result);
        });
  }

  private void querySkuDetails(
      String skuType, List<String> productIds) {
    SkuDetailsParams.Builder builder =
        SkuDetailsParams.newBuilder();
    builder.setSkusList(productIds);
    builder.setType(skuType);
    // Asynchronous; the response comes back to this object's onSkuDetailsResponse.
    billingClient.querySkuDetailsAsync(builder.build(), this);
  }

  /**
   * Runs after a successful setup and issues the same two queries that refresh issues when already
   * connected.
   */
  private void onConnected() {
    queryPurchases2();
    querySubscriptionDetails();
  }

  public void connect() {
    startConnection(this::onConnected);
  }

  @Override
  public void onSkuDetailsResponse(BillingResult billingResult,
                List<SkuDetails> skuDetailsList) {
    Log.d(TAG, "onSkuDetailsResponse. Billing result. Debug message: "
        + billingResult.getDebugMessage() + " Response code: "
        + billingResult.getResponseCode());
    if (billingResult.getResponseCode()
        == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
      // The whole response is appended when any of its items is missing from the cache.
      if (!this.skuDetailsList.containsAll(skuDetailsList)) {
        this.skuDetailsList.addAll(skuDetailsList);
      }
      // The callback gets, and getSubscriptions keeps, only this response's products, not the
      // whole cache.
      subscriptions = SkuConverter.convertAll(skuDetailsList);
      if (listener != null) {
        listener.onProductsLoaded(subscriptions);
      }
    } else {
      // A failed response keeps the previous subscriptions value and reports the mapped error.
      reportError(getErrorResId(billingResult.getResponseCode()));
    }
  }

  /**
   * Receives the results of launchBillingFlow, and each returned purchase goes through
   * handlePurchase.
   */
  @Override
  public void onPurchasesUpdated(BillingResult billingResult,
                List<Purchase> purchases) {
    if (billingResult.getResponseCode()
        == BillingClient.BillingResponseCode.OK && purchases != null) {
      for (Purchase purchase : purchases) {
        handlePurchase(purchase);
      }
    } else {
      // Failures, user cancel included, are only logged here as the mapped resource id and are not
      // sent to the callback.
      Log.w(TAG, "AdLock Billing response code: "
          + getErrorResId(billingResult.getResponseCode()));
    }
  }

  @Override
  public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    Log.d(TAG, "onAcknowledgePurchaseResponse " + billingResult.getDebugMessage());
    if (billingResult.getResponseCode()
        == BillingClient.BillingResponseCode.OK) {
      // The re-query now finds the purchase acknowledged, so handlePurchase reports it to the
      // callback.
      queryPurchases2();
    }
  }
}
