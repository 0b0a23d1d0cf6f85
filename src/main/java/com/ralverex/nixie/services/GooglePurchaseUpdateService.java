/*
 * Refreshes the stored license from Google Play purchases. On the first start command a
 * PurchaseUpdater loads purchases. If any are found, they are sent with the device serial and
 * model to the activation endpoint. If none are found or billing fails, a device-info activation
 * request is sent instead. Each request ends either by saving the returned activation string and
 * check time or by logging and broadcasting the error, and then the service stops. The updater is
 * released in onDestroy.
 */
package com.ralverex.nixie.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.ralverex.nixie.analytics.RequestSender;
import com.ralverex.nixie.billing.PurchaseUpdater;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.common.ErrorMessages;
import com.ralverex.nixie.model.PurchasesRequest;
import com.ralverex.nixie.license.activation.ActivationRecord;
import com.ralverex.nixie.util.DateFormatter;
import com.ralverex.nixie.util.DeviceInfo;
import com.ralverex.nixie.util.LogStore;

import java.util.HashMap;
import java.util.List;

public class GooglePurchaseUpdateService extends Service {
    private PurchaseUpdater purchaseUpdater;
    private AppPreferences settings;

    private void broadcastError(int errorCode) {
        // Receivers read the code from the "error" extra of this action.
        Intent intent = new Intent("action_google_subscriptions_error");
        intent.putExtra("error", errorCode);
        sendBroadcast(intent);
    }

    private void broadcastRefreshed() {
        Intent intent = new Intent("action_google_subscriptions_refreshed");
        sendBroadcast(intent);
    }

    private void fetchLicense() {

        // Fallback path: activation is requested with device info alone, with no purchases.
        HashMap<String, String> deviceInfo = DeviceInfo.getDeviceInfo(this);
        RequestSender.activate(deviceInfo, new RequestSender.RequestCallback() {
                    @Override
                    public void onError(int errorCode) {
                        onServerError(errorCode);
                        stopSelf();
                    }

                    @Override
                    public void onSuccess(String key) {
                        onLicenseReceived(key);
                    }
                }
        );
    }

    /**
     * Logs the stored license data.
     */
    private void logLicenseInfo() {
        String key = settings.getActivationString();
        // Parses the stored activation string and logs its key and expiry both to logcat and to
        // LogStore.
        ActivationRecord activationRecord = new ActivationRecord(key);
        Log.d("GooglePurchaseUpdateTAG", "License " + activationRecord.getKey() + " expDate = " +
                activationRecord.getExpiryDate() + " googleExpirationDate = " +
                DateFormatter.formatDateMillis(activationRecord.getExpiry(), this));
        LogStore.logEvent(this, "License " + activationRecord.getKey() + " expDate = " +
                DateFormatter.formatDate(activationRecord.getExpiryDate(), this));
    }

    /**
     * Handles server license response and saves received activation data.
     */
    private void onLicenseReceived(String s) {
        // Saves the key and check time before the refresh broadcast, so its receivers read the new
        // values; stopSelf comes last.
        settings.setActivationString(s);
        settings.setLicenseCheckTime(System.currentTimeMillis());
        broadcastRefreshed();
        logLicenseInfo();
        stopSelf();
    }

    private void onServerError(int errorCode) {

        // Only a 403 response updates the check time, marking the check as done. Other codes leave
        // the time unchanged, but every code is logged and broadcast.
        if (errorCode == 403) {
            settings.setLicenseCheckTime(System.currentTimeMillis());
        }
        LogStore.logEvent(this, "Server request failure: code " + errorCode);
        broadcastError(errorCode);
    }

    /**
     * Sends the found purchases and handles the license response.
     */
    private void sendPurchases(List<Purchase> purchases) {
        PurchasesRequest purchasesRequest = new PurchasesRequest();
        // The request carries the device serial, the model and the full list of purchases found.
        purchasesRequest.setSerialNumber(DeviceInfo.getSerialNumber());
        purchasesRequest.setModel(DeviceInfo.getModel());
        purchasesRequest.setPurchases(purchases);

        RequestSender.activateGoogle(purchasesRequest, new RequestSender.RequestCallback() {
                    @Override
                    public void onError(int errorCode) {
                        onServerError(errorCode);
                        stopSelf();
                    }

                    @Override
                    public void onSuccess(String key) {
                        onLicenseReceived(key);
                    }
                }
        );
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Preferences are created here because every result path writes to them.
        settings = new AppPreferences(this);
    }

    @Override
    public void onDestroy() {
        // Null if the service is destroyed before the first start command created an updater.
        if (purchaseUpdater != null) {
            purchaseUpdater.release();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start command begins a load. A repeated start while one is running is
        // reported as error 601, and the service stops.
        if (startId <= 1) {
            purchaseUpdater = new PurchaseUpdater(this, new PurchaseUpdater.PurchaseUpdaterListener() {
                        @Override
                        public void onError(int errorCode) {
                            LogStore.logEvent(GooglePurchaseUpdateService.this,
                                    getString(ErrorMessages.getBillingErrorRes(errorCode)));
                            fetchLicense();
                        }

                        @Override
                        public void onPurchasesLoaded(List<Purchase> purchases) {
                            // An empty purchase list is handled like a billing error: the
                            // device-info activation runs instead.
                            if (purchases.size() > 0) {
                                LogStore.logEvent(GooglePurchaseUpdateService.this,
                                        "Found " + purchases.size() + " purchases");
                                sendPurchases(purchases);
                            } else {
                                LogStore.logEvent(GooglePurchaseUpdateService.this, "Purchases have not been found");
                                fetchLicense();
                            }
                        }
                    }
            );
        } else {
            onServerError(601);
            stopSelf();
        }
        return Service.START_STICKY;
    }
}
