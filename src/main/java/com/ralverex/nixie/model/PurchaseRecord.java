/*
 * One purchase as sent to the google-activation endpoint inside PurchasesRequest; Gson writes the
 * three fields under their camelCase names.
 */
package com.ralverex.nixie.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PurchaseRecord {
    @SerializedName("productId")
    @Expose
    private String productId;
    @SerializedName("packageName")
    @Expose
    private String packageName;
    @SerializedName("purchaseToken")
    @Expose
    private String purchaseToken;

    /**
     * No getters: only Gson reads these fields.
     */
    public PurchaseRecord(String productId, String packageName, String purchaseToken) {
        this.productId = productId;
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
    }
}
