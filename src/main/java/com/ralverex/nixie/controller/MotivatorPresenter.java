/*
 * Drives a MotivatorView that encourages the user to subscribe, based on license status. The view
 * starts hidden. refresh reads the status and, on the main thread, shows a trial or free message
 * or hides the view. The free state also asks BillingHelper for subscriptions and writes the
 * yearly plan's monthly price into the view. It does this from the cached list at once and again
 * whenever onProductsLoaded delivers products. Clicking subscribe logs the tap and opens
 * ActivitySubscribe.
 */
package com.ralverex.nixie.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ralverex.nixie.R;
import com.ralverex.nixie.analytics.EventTracker;
import com.ralverex.nixie.billing.BillingHelper;
import com.ralverex.nixie.billing.BillingListener;
import com.ralverex.nixie.billing.SubscriptionUtils;
import com.ralverex.nixie.model.ExpiringSubscription;
import com.ralverex.nixie.model.PurchasesRequest;
import com.ralverex.nixie.model.Subscription;
import com.ralverex.nixie.gui.activity.ActivitySubscribe;
import com.ralverex.nixie.gui.view.MotivatorView;
import com.ralverex.nixie.license.LicenseChecker;
import com.ralverex.nixie.events.EventLogger;
import com.ralverex.nixie.util.NumberFormatter;

import java.util.List;

public class MotivatorPresenter implements View.OnClickListener {
    private MotivatorView motivatorView;
    /**
     * Main-looper handler: every view change is posted through it, so updates run on the UI thread
     * whichever thread calls in.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    public MotivatorPresenter(MotivatorView motivatorView) {
        context = motivatorView.getContext();
        this.motivatorView = motivatorView;
        // GONE until refresh picks a state; hideMotivator later uses INVISIBLE, which keeps the
        // view's space in the layout.
        this.motivatorView.setVisibility(View.GONE);
    }

    /**
     * Loads subscription details and shows the yearly price.
     */
    private void loadYearlyPrice(Activity activity) {
        BillingHelper billingHelper = BillingHelper.getInstance(activity);
        // Errors and purchase results are passed to SubscriptionUtils with this callback; only
        // loaded products update the price.
        billingHelper.setListener(new BillingListener.Callback() {
            @Override
            public void onError(int errorCode) {
                SubscriptionUtils.onBillingError(this, errorCode);
            }

            @Override
            public void onPurchasesLoaded(PurchasesRequest purchases) {
                SubscriptionUtils.onPurchasesRequest(this, purchases);
            }

            @Override
            public void onProductsLoaded(List<ExpiringSubscription> subs) {
                showYearlyPrice(subs);
            }
        });

        List<ExpiringSubscription> subs = billingHelper.getSubscriptions();
        // With a null or empty cached list, no price is shown until onProductsLoaded delivers
        // one.
        if (subs == null || subs.isEmpty()) {
            return;
        }
        showYearlyPrice(subs);
    }

    private void showYearlyPrice(List<ExpiringSubscription> subs) {
        for (ExpiringSubscription sub : subs) {
            if (sub.period == Subscription.SubscriptionPeriod.YEAR) {
                // Splits the yearly price in micros into twelve months with integer division. For
                // example, 11,990,000 micros gives 999,166 per month, and the remainder is
                // dropped.
                long monthIntervalsCount = 12;
                long monthCost = sub.priceAmountMicros / monthIntervalsCount;
                final String formattedMonthCost =
                        NumberFormatter.formatPrice(sub.price, monthCost);
                // Each yearly entry posts its own update, so with several yearly entries the last
                // one's text stays shown.
                handler.post(() -> setPriceText(formattedMonthCost));
            }
        }
    }

    private void hideMotivator() {
        motivatorView.setVisibility(View.INVISIBLE);
    }

    private void setPriceText(String priceText) {
        motivatorView.setPrice(priceText);
    }

    /**
     * Shows the free-tier motivator state.
     */
    private void showFreeState(Activity activity) {
        motivatorView.setHeaderRes(R.string.motivatorHeaderFree);
        motivatorView.setBodyRes(R.string.motivatorTextFree);
        motivatorView.setSubscribeListener(this);
        motivatorView.setVisibility(View.VISIBLE);
        // Price loading starts after the view is visible, so the price appears once cached data or
        // the billing callback supplies it.
        loadYearlyPrice(activity);
    }

    /**
     * Shows the trial-tier motivator state.
     */
    private void showTrialState() {
        motivatorView.setHeaderRes(R.string.motivatorHeaderTrial);
        motivatorView.setBodyRes(R.string.motivatorTextTrial);
        motivatorView.setSubscribeListener(this);
        motivatorView.setVisibility(View.VISIBLE);
    }

    public void refresh(Activity activity) {
        // The status is read on the calling thread, and only the view changes are posted.
        final int status = LicenseChecker.getStatusFromContext(context);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // 0: trial, 1: free, anything else hides the motivator
                if (status == 0)
                    showTrialState();
                else if (status == 1)
                    showFreeState(activity);
                else
                    hideMotivator();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Logs the tap to both the app event log and analytics, then opens the subscribe screen
        // from the view's context.
        EventLogger.logEvent(4, context);
        EventTracker.logEvent("subscribe_button_from_home");
        Intent intent = new Intent(context, ActivitySubscribe.class);
        context.startActivity(intent);
    }
}
