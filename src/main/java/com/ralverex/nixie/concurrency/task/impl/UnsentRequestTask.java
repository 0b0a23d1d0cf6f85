/*
 * Retries a stored purchase activation request. doWork reads the saved JSON, checks it, turns it
 * into a PurchasesRequest with Gson and sends it through RequestSender. On success the response is
 * stored and the saved request is cleared. On error, UnsentRequestSenderService is scheduled to
 * try again in five minutes.
 */
package com.ralverex.nixie.concurrency.task.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.ralverex.nixie.MyApplication;
import com.ralverex.nixie.analytics.RequestSender;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.concurrency.task.Task;
import com.ralverex.nixie.concurrency.task.base.BaseTask;
import com.ralverex.nixie.model.PurchasesRequest;
import com.ralverex.nixie.services.ServiceChecker;
import com.ralverex.nixie.services.UnsentRequestSenderService;

public class UnsentRequestTask extends BaseTask implements Task {

    private final Context context;
    private final AppPreferences settings;

    public UnsentRequestTask(Context context) {
        this.context = context;
        settings = new AppPreferences(MyApplication.getAppContext());
    }

    /**
     * Clears the pending request so later runs send nothing, stores the response as the activation
     * string and records the check time in epoch milliseconds.
     */
    private void saveResponse(String response) {
        settings.setUnsentRequest(null);
        settings.setActivationString(response);
        settings.setLicenseCheckTime(System.currentTimeMillis());
    }

    /**
     * A plain substring test on the raw text rather than a parse: each name only has to occur
     * somewhere in it.
     */
    private boolean hasRequiredFields(String unsentRequestJson) {
        return unsentRequestJson.contains("model")
                && unsentRequestJson.contains("serial_number")
                && unsentRequestJson.contains("purchases");
    }

    @Override
    public void doWork() {
        String unsentRequestJson = settings.getUnsentRequest();
        if (unsentRequestJson != null && hasRequiredFields(unsentRequestJson)) {
            PurchasesRequest request = new GsonBuilder()
                    .create().fromJson(unsentRequestJson, PurchasesRequest.class);
            if (request != null) {
                Log.d("RequestSender", "Request object: " + request.toString());
                RequestSender.activateGoogle(request, new RequestSender.RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        saveResponse(response);
                    }

                    @Override
                    public void onError(int code) {
                        // 1000 * 60 * 5 = 300000 ms, or five minutes; the saved request is left in
                        // place for that retry.
                        final long DELAY = 1000 * 60 * 5;
                        ServiceChecker.scheduleAlarm(context, UnsentRequestSenderService.class, DELAY);
                        Log.d("unsent_request", "Response error: " + code
                                + " create new timer");
                    }
                });
            }
        }
    }

}
