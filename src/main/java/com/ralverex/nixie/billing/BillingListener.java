package com.ralverex.nixie.billing;

import android.app.Activity;

import com.ralverex.nixie.model.ExpiringSubscription;
import com.ralverex.nixie.model.PurchasesRequest;

import java.util.List;

/**
 * What the billing helper offers its screens; results come back through Callback.
 */
public interface BillingListener {

  void disconnect();

  void launchPurchase(String productId, Activity activity);

  interface Callback {
    void onProductsLoaded(List<ExpiringSubscription> subscriptions);

    void onPurchasesLoaded(PurchasesRequest request);

    /**
     * errorResId is a string resource from BillingHelper.getErrorResId.
     */
    void onError(int errorResId);
  }
}
