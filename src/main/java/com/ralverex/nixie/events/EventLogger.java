/*
 * Sends analytics events to Firebase Analytics by numeric id. sendEvent looks the id up in a fixed
 * table of event names and descriptions and logs the event name, with the description as the only
 * bundle parameter. Ids with no entry are dropped without logging anything.
 */
package com.ralverex.nixie.events;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventLogger {

    public static void logEvent(int event_id, Context context) {
        sendEvent(event_id, context);
    }

    /**
     * Worked case: id 7 gives event "select_subscription_year" with description "subscribe
     * activity", while id 2, negative ids and ids above 9 leave every field null.
     */
    private static EventInfo getEventInfo(int event_id) {
        String event_type = null;
        String event = null;
        String description = null;

        switch (event_id) {
            case 0:
                event = "select_subscribe_button_from_dialog";
                event_type = "btn_ok";
                description = "info dialog from alert";
                break;
            case 1:
                event = "select_subscription";
                event_type = "subscribe_item";
                description = "subscribe activity";
                break;
            case 2:
                break;
            case 3:
                event = "select_subscribe_item_from_menu";
                event_type = "menu_item_premium";
                description = "menu item";
                break;
            case 4:
                event = "select_subscribe_button_from_home_motivator";
                event_type = "btn_subscribe";
                description = "on free mode motivator";
                break;
            case 5:
                event = "select_subscribe_from_alert";
                event_type = "btn_subscribe";
                description = "from alert activity";
                break;
            case 6:
                event = "select_subscription_month";
                event_type = "subscribe_item";
                description = "subscribe activity";
                break;
            case 7:
                event = "select_subscription_year";
                event_type = "subscribe_item";
                description = "subscribe activity";
                break;
            case 8:
                event = "alerts_showed";
                event_type = "alert_event";
                description = "showed nixie-alerts";
                break;
            case 9:
                event = "retail_test";
                event_type = "start_event";
                description = "first_start_of_special_build";
                break;
            default:
                break;
        }
        // Null only when no field was set, which for this table means id 2 or an id outside 0 to
        // 9.
        return (event_type != null || event != null || description != null)
                ? new EventInfo(event_type, event, description)
                : null;
    }

    /**
     * FirebaseAnalytics.getInstance returns the app-wide instance, so fetching it for each event
     * does not create new ones.
     */
    private static FirebaseAnalytics getAnalytics(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    /**
     * The analytics instance is fetched before the lookup, even for ids that end up logging
     * nothing.
     */
    private static void sendEvent(int event_id, Context context) {
        FirebaseAnalytics firebaseAnalytics = getAnalytics(context);
        EventInfo info = getEventInfo(event_id);
        Bundle params = new Bundle();
        if (info != null) {
            params.putString("description", info.description);
            // Any Exception from Firebase is printed and swallowed, so a failed log does not throw
            // to the caller.
            try {
                firebaseAnalytics.logEvent(info.event, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pair read by sendEvent: event is the Firebase event name and description is the bundle
     * value.
     */
    private static class EventInfo {
        String event;
        String description;

        EventInfo(String event_type, String event, String description) {
            this.event = event;
            this.description = description;
        }
    }
}
