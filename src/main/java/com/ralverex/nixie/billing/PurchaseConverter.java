package com.ralverex.nixie.billing;

import com.android.billingclient.api.Purchase;
import com.ralverex.nixie.model.PurchasesRequest;

import java.util.List;

public final class PurchaseConverter {

  /**
   * Only the purchases are set; the sender adds the device's model and serial number.
   */
  public static PurchasesRequest convert(List<Purchase> purchases) {
    PurchasesRequest request = new PurchasesRequest();
    request.setPurchases(purchases);
    return request;
  }
}
