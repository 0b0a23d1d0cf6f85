package com.ralverex.nixie.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Loads the store's subscription purchases once, as soon as it is built; the listener hears the
 * list, empty when there are none, or the billing response code of a failure.
 */
public class PurchaseUpdater {
  private final BillingClient billingClient;

  public PurchaseUpdater(Context context, PurchaseUpdaterListener listener) {
    // No purchase flow is started here, so purchase updates are ignored.
    billingClient = BillingClient.newBuilder(context)
        .setListener((billingResult, purchases) -> { })
        .enablePendingPurchases()
        .build();
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
          listener.onError(billingResult.getResponseCode());
          return;
        }
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          listener.onPurchasesLoaded(result.getPurchasesList());
        } else {
          listener.onError(result.getResponseCode());
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
        // Nothing is retried: the updater loads once.
      }
    });
  }

  public void release() {
    billingClient.endConnection();
  }

  public interface PurchaseUpdaterListener {
    void onError(int errorCode);

    void onPurchasesLoaded(List<Purchase> purchases);
  }
}
