package com.ralverex.nixie.model;

import com.android.billingclient.api.Purchase;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PurchasesRequest {
    @SerializedName("model")
    @Expose
    private String model;
    @SerializedName("serial_number")
    @Expose
    private String serialNumber;
    @SerializedName("purchases")
    @Expose
    private List<PurchaseRecord> purchases;

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Replaces any earlier records. Only the first entry of getSkus() is kept per purchase, an
     * empty getSkus() list throws, and a null list throws.
     */
    public void setPurchases(List<Purchase> purchases) {
        List<PurchaseRecord> purchaseRecords = new ArrayList<>();
        for (Purchase purchase : purchases) {
            PurchaseRecord purchaseRecord = new PurchaseRecord(purchase.getSkus().get(0),
                    purchase.getPackageName(), purchase.getPurchaseToken());
            purchaseRecords.add(purchaseRecord);
        }

        this.purchases = purchaseRecords;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
