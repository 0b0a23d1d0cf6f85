/*
 * Shows the subscription plans held by the inherited billingHelper, starts a purchase when a plan
 * is tapped, and turns the resulting purchase request into a stored license. onCreate creates
 * prefs and the layout, then initViews wires the app bar and calls loadSubscriptions, which
 * registers billing callbacks and also shows any error or plan list the helper already holds.
 * Purchases reported by billing go to sendRequest. On success the saved unsent request is cleared
 * and the license goes through onPurchaseToken. On a failure other than 403 the request is saved
 * as JSON and an error dialog opens. When the intent action is ActivityAlert's class name, back
 * opens the home screen and any stop finishes the activity.
 */
package com.ralverex.nixie.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.ralverex.nixie.MyApplication;
import com.ralverex.nixie.R;
import com.ralverex.nixie.billing.BillingHelper;
import com.ralverex.nixie.billing.BillingListener;
import com.ralverex.nixie.billing.SubscriptionComparator;
import com.ralverex.nixie.analytics.EventTracker;
import com.ralverex.nixie.analytics.RequestSender;
import com.ralverex.nixie.base.ThemedBaseActivity;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.common.ErrorMessages;
import com.ralverex.nixie.license.activation.ActivationRecord;
import com.ralverex.nixie.events.EventLogger;
import com.ralverex.nixie.model.ExpiringSubscription;
import com.ralverex.nixie.model.PurchasesRequest;
import com.ralverex.nixie.model.Subscription;
import com.ralverex.nixie.gui.view.NixieAppBar;
import com.ralverex.nixie.gui.view.SubscribeItemView;
import com.ralverex.nixie.modal.ActivationDialog;
import com.ralverex.nixie.modal.InfoDialog;
import com.ralverex.nixie.util.DateFormatter;
import com.ralverex.nixie.util.DeviceInfo;
import com.ralverex.nixie.util.LogStore;
import com.ralverex.nixie.util.NumberFormatter;

import java.util.Collections;
import java.util.List;

public class ActivitySubscribe extends ThemedBaseActivity {
    private LinearLayout layout;
    private AppPreferences prefs;
    private TextView infoText;
    private ProgressBar progressBar;
    private String logTag = "ActivitySubscribeTAG";

    @Override
    public Class getScreenClass() {
        return getClass();
    }

    /**
     * The listener is set before the helper's current state is read, so a plan list or error the
     * helper already holds is shown now and later ones arrive through the callbacks. If the helper
     * holds both, both the error and the plans are shown.
     */
    private void loadSubscriptions() {
        billingHelper.setListener(new BillingListener.Callback() {
            @Override
            public void onProductsLoaded(List<ExpiringSubscription> list) {
                showPlans(list);
            }

            @Override
            public void onError(int response) {
                showError(response);
            }

            @Override
            public void onPurchasesLoaded(PurchasesRequest request) {
                sendRequest(request);
            }
        });
        if (billingHelper.getLastError() != 0) {
            showError(billingHelper.getLastError());
        }
        if (billingHelper.getSubscriptions() != null) {
            showPlans(billingHelper.getSubscriptions());
        }
    }

    /**
     * Parses the stored activation string into an ActivationRecord and logs its key and expiry
     * date. Logcat also gets getExpiry() formatted as milliseconds, while LogStore gets only the
     * key and the formatted expiry date.
     */
    private void logLicense(AppPreferences pref) {

        String activationString = pref.getActivationString();



        ActivationRecord record = new ActivationRecord(activationString);

        Log.d(logTag, "License " + record.getKey() + " expDate = "
                + record.getExpiryDate() + " googleExpirationDate = "
                + DateFormatter.formatDateMillis(record.getExpiry(),this));
        LogStore.logEvent(this, "License " + record.getKey()
                        + " expDate = "
                        + DateFormatter.formatDate(record.getExpiryDate(), this));
    }

    // Yearly plans show the saving against twelve periods of the cheapest plan.
    private String getDiscountText(ExpiringSubscription sub, List<ExpiringSubscription> allSubs) {
        // Null is returned for non-yearly plans and when there is no positive saving. The lowest
        // priceAmountMicros over every plan, times 12, minus this plan's priceAmountMicros gives the
        // saving: lowest 100 and yearly 1000 gives 1200 - 1000 = 200.
        String discount = null;
        long discountValue = 0;

        // When called from showPlans, allSubs contains sub itself, so the minimum is taken over at
        // least one plan.
        long lowestPrice = Long.MAX_VALUE;
        for (int i = 0; i < allSubs.size(); i++) {
            if (allSubs.get(i).priceAmountMicros < lowestPrice) {
                lowestPrice = allSubs.get(i).priceAmountMicros;
            }
        }

        if (sub.period == Subscription.SubscriptionPeriod.YEAR) {
            // Prices stay in micros; discountValue is passed with the display price string to
            // NumberFormatter to render the saving.
            long yearPrice = lowestPrice * 12;
            discountValue = yearPrice - sub.priceAmountMicros;
        }

        if (discountValue > 0) {
            discount = getString(R.string.activityGoogleSubscribeSubPlan2Discount) +
                    " " + NumberFormatter.formatPrice(sub.price, discountValue);
        }
        return discount;
    }

    /**
     * The license is saved and the completion dialog shown only when it differs from the stored
     * activation string. The check time is refreshed on every successful response, and the license
     * is logged each time.
     */
    private void onPurchaseToken(String token) {
        if (!prefs.getActivationString().equals(token)) {
            prefs.setActivationString(token);
            showPurchaseComplete();
        }
        prefs.setLicenseCheckTime(System.currentTimeMillis());

        logLicense(prefs);
    }

    /**
     * May run off the UI thread from a billing callback, so views are added through runOnUiThread.
     * Sort then reverse gives the comparator's descending order; both reorder the passed list in
     * place, including the cached one from the billing helper.
     */
    private void showPlans(List<ExpiringSubscription> subList) {

        hideProgress();
        Collections.sort(subList, new SubscriptionComparator());
        Collections.reverse(subList);

        // Each plan gets its own item view; isYear picks the yearly styling passed to
        // SubscribeItemView.
        for (ExpiringSubscription sub : subList) {
            boolean isYear = sub.period == Subscription.SubscriptionPeriod.YEAR;

            SubscribeItemView item = new SubscribeItemView(this, isYear);
            item.setName(sub.title);
            item.setDescription(sub.description);
            item.setPrice(sub.price);
            // The discount is worked out against the whole sorted list, so the cheapest plan of
            // any period sets the yearly saving.
            item.setEconomy(getDiscountText(sub, subList));
            item.setOnButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A yearly plan logs numbered event 7 and the named event
                    // select_year_subscribe; any other period logs 6 and select_month_subscribe.
                    // Event 1 is logged only if launchPurchase returns without throwing.
                    String eventName = "select_month_subscribe";
                    if (sub.period == Subscription.SubscriptionPeriod.YEAR) {
                        EventLogger.logEvent(7, ActivitySubscribe.this);
                        eventName = "select_year_subscribe";
                    } else {
                        EventLogger.logEvent(6, ActivitySubscribe.this);
                    }
                    EventTracker.logEvent(eventName);

                    // Any exception from starting the purchase is caught here and shown as a short
                    // billing error toast, so the click handler does not throw.
                    try {
                        billingHelper.launchPurchase(sub.productId, ActivitySubscribe.this);
                        EventLogger.logEvent(1, ActivitySubscribe.this);
                    } catch (Exception e) {
                        Toast.makeText(ActivitySubscribe.this, R.string.billing_ERROR, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
            // The item is built on the calling thread; only adding it to the layout is posted to
            // the UI thread.
            runOnUiThread(() -> addPlanView(item));
        }
    }

    private void hideProgress() {
        runOnUiThread(this::hideStatus);
    }

    /**
     * Must run after setContentView, since it looks up views from the inflated layout. It ends by
     * showing the progress bar and then loading plans, so a helper that already holds data hides
     * the progress again at once.
     */
    private void initViews() {
        layout = findViewById(R.id.layout);
        infoText = findViewById(R.id.tv_info);
        progressBar = findViewById(R.id.progressBar);

        Button activate = findViewById(R.id.btn_activate);
        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activate();
            }
        });

        NixieAppBar bar = findViewById(R.id.appbar);
        bar.setTitle(R.string.activitySubscribeTitle);
        // isNotFromAlert() is true unless the intent action is ActivityAlert's class name; only then
        // is the back arrow wired instead of the menu.
        if (isNotFromAlert()) {
            bar.setOnBackClickListener(v -> onBackClicked(v));
        } else {
            bar.setMenuItemsEnabled(true);
        }

        showProgress();
        loadSubscriptions();
    }

    private boolean isNotFromAlert() {
        String action = getIntent().getAction();
        return action == null || !action.equals(ActivityAlert.class.getName());
    }

    private void addPlanView(SubscribeItemView sub) {
        layout.addView(sub);
    }

    /**
     * The info text goes INVISIBLE and keeps its space, while the progress bar goes GONE. Both
     * views are null-checked.
     */
    private void hideStatus() {
        if (infoText != null) {
            infoText.setVisibility(View.INVISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Only the unsent purchase request is cleared; the stored activation string is left as it is.
     */
    private void clearToken() {
        prefs.setUnsentRequest(null);
    }

    /**
     * The toast uses the message resource mapped from the response, while the info text is set
     * with the response value itself used as a string resource id. A user-cancel response still
     * shows the toast but leaves the info text hidden.
     */
    private void showError(int response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivitySubscribe.this, ErrorMessages.getBillingErrorRes(response), Toast.LENGTH_SHORT).show();
                hideProgress();
                if (infoText != null) {
                    if (response != R.string.billing_USER_CANCELED) {
                        infoText.setText(response);
                        infoText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Serializes the request with Gson and keeps it in prefs as the unsent request; clearToken
     * sets it back to null after a later success.
     */
    private void saveRequest(PurchasesRequest request) {
        String requestJson = new GsonBuilder().create().toJson(request);
        prefs.setUnsentRequest(requestJson);
    }

    private void activate() {
        new ActivationDialog(this).show();
    }

    private void showPurchaseComplete() {
        InfoDialog dialog = new InfoDialog(this);
        dialog.setHeader(R.string.modalSubscriptionCompleteHeader);
        dialog.setMessage(R.string.modalPurchaseCompleteDescription);
        dialog.setListener(() -> onBackPressed());
        dialog.show();
    }

    /**
     * The message is the first string, then the status number, then a newline and a second string;
     * for status 500 it reads as the first text followed directly by 500. Closing the dialog runs
     * onBackPressed.
     */
    private void showActivationError(int response) {
        String message = getString(R.string.modalActivationErrorMessage)+ response + "\n" + getString(R.string.modalActivationErrorNoWorry);
        InfoDialog dialog = new InfoDialog(this);
        dialog.setHeader(R.string.modalActivationErrorTitle);
        dialog.setMessageText(message);
        dialog.setListener(() -> onBackPressed());
        dialog.show();
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Model and serial number are written into the request object before sending, so the same
     * filled-in object is what saveRequest stores if the send fails.
     */
    private void sendRequest(PurchasesRequest request) {
        request.setModel(DeviceInfo.getModel());
        request.setSerialNumber(DeviceInfo.getSerialNumber());
        Log.d("RequestSender", "Request object: " + request.toString());
        RequestSender.activateGoogle(request, new RequestSender.RequestCallback() {
            @Override
            public void onError(int status) {
                // A 403 status is only logged: the request is not saved, the failure hook is not
                // called and no dialog opens.
                if (status == 403) {
                    Log.i(logTag, "Server request: 403"+" No active license found"); }
                else {
                    saveRequest(request);
                    MyApplication.onActivationRequestFailed(ActivitySubscribe.this);
                    showActivationError(status);
                }
            }

            @Override
            public void onSuccess(String license) {
                // The saved request is cleared before the license is handled, so a later failure
                // path does not find the old request.
                clearToken();
                onPurchaseToken(license);
            }
        });
    }

    /**
     * Opens the launcher home screen as a new task. This activity is left behind and then stopped,
     * and onStop finishes it when it came from the alert.
     */
    public void goHome(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * When opened from the alert, back goes to the home screen instead of returning to the
     * previous screen.
     */
    @Override
    public void onBackPressed() {
        if (!isNotFromAlert()) {
            goHome();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * prefs is created before initViews because loading plans can lead to callbacks that read and
     * write prefs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new AppPreferences(this);


        setContentView(R.layout.activity_subscribe);


        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning to this screen counts again.
        EventTracker.logEvent("start_subscribe_activity");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When opened from the alert, any stop finishes the activity, so it is not resumed later
        // in that state.
        if (!isNotFromAlert()) {
            finish();
        }
    }
}
