package com.ralverex.nixie.billing;

import android.content.Context;
import android.content.Intent;

import com.google.gson.GsonBuilder;
import com.ralverex.nixie.MyApplication;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.model.PurchasesRequest;
import com.ralverex.nixie.services.UnsentRequestSenderService;
import com.ralverex.nixie.util.DeviceInfo;
import com.ralverex.nixie.util.LogStore;

/**
 * Billing results handled without a screen, for the home motivator.
 */
public final class SubscriptionUtils {

  /**
   * The error is only logged.
   */
  public static void onBillingError(BillingListener.Callback callback, int errorResId) {
    Context context = MyApplication.getAppContext();
    LogStore.logEvent(context, "Billing error: " + context.getString(errorResId));
  }

  /**
   * The request, with the device's model and serial number, is kept as the unsent request, which
   * UnsentRequestSenderService sends to the licence server now.
   */
  public static void onPurchasesRequest(BillingListener.Callback callback,
                                        PurchasesRequest request) {
    Context context = MyApplication.getAppContext();
    request.setModel(DeviceInfo.getModel());
    request.setSerialNumber(DeviceInfo.getSerialNumber());
    new AppPreferences(context).setUnsentRequest(new GsonBuilder().create().toJson(request));
    context.startService(new Intent(context, UnsentRequestSenderService.class));
  }
}
