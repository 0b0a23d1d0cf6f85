package com.ralverex.nixie.analytics;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.ralverex.nixie.MyApplication;
import com.ralverex.nixie.model.EventsRequestObject;
import com.ralverex.nixie.model.NixieEvent;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.common.ErrorMessages;
import com.ralverex.nixie.util.DeviceInfo;
import com.ralverex.nixie.util.LogStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues events as one JSON string in AppPreferences and uploads the whole string once the pause
 * since the last successful upload has passed.
 */
public class EventTracker {
    /**
     * Set when an upload starts and cleared by either callback, so syncEvent does not start a
     * second upload while one is in flight.
     */
    public static volatile boolean syncing = false;

    /**
     * Counted from the last successful upload; a failed upload leaves that time unchanged.
     */
    private static final int REQUEST_PAUSE_MILLIS = 3000;

    public static void logEvent(String description) {
        logEventWithComment(description, "");
    }

    public static void logEventWithComment(String description, String comment) {
        syncEvent(new NixieEvent(System.currentTimeMillis(), description, 1, comment));
    }

    /**
     * Synchronized so two threads cannot both read the stored string, append to it, and overwrite
     * each other's event.
     */
    private static synchronized void syncEvent(NixieEvent nixieEvent) {
        AppPreferences appPreferences = new AppPreferences(MyApplication.getAppContext());
        String eventsJsonObject = appPreferences.getEventsJsonObject();
        EventsRequestObject requestObject;

        // A stored string keeps the model, code and serial it was first built with; they are read
        // again only after a successful upload leaves no event queued.
        if (eventsJsonObject != null) {
            requestObject = parseStoredEvents(eventsJsonObject);
        } else {
            requestObject = buildRequest(appPreferences);
        }
        requestObject = appendEvent(nixieEvent, requestObject);

        // Saved before sending, because sendEvents uploads the stored string, not this object.
        saveRequest(requestObject);
        if (isSyncDue(appPreferences) && !syncing) {
            // Failures here are only printed; the event stays queued for a later attempt.
            try {
                sendEvents();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static EventsRequestObject appendEvent(NixieEvent nixieEvent, EventsRequestObject requestObject) {
        List<NixieEvent> nixieEvents;
        if (requestObject.getEvents() != null) {
            nixieEvents = requestObject.getEvents();
        } else {
            nixieEvents = new ArrayList<>();
        }
        nixieEvents = addOrMergeEvent(nixieEvent, nixieEvents);
        // setEvents copies the list, and that copy is what gets saved.
        requestObject.setEvents(nixieEvents);
        return requestObject;
    }

    // Consecutive "face_detected" events are merged into one: the count grows and
    // the numeric comments are averaged.
    private static List<NixieEvent> addOrMergeEvent(NixieEvent nixieEvent, List<NixieEvent> nixieEvents) {
        if (!nixieEvents.isEmpty() &&
                nixieEvents.get(nixieEvents.size() - 1).getEventName().equals("face_detected") &&
                nixieEvent.getEventName().equals("face_detected")) {
            NixieEvent lastNixieEvent = nixieEvents.get(nixieEvents.size() - 1);
            // For example, stored 2.0 and new 4.0 give 3.0 with count 2, then 6.0 gives 4.5, so
            // recent values weigh more. A comment that does not parse throws
            // NumberFormatException.
            double meanDistance = (Double.parseDouble(lastNixieEvent.getEventComment()) +
                    Double.parseDouble(nixieEvent.getEventComment())) / 2;
            lastNixieEvent.setEventComment(String.valueOf(meanDistance));
            lastNixieEvent.setEventCount(lastNixieEvent.getEventCount() + 1);
        } else {
            nixieEvents.add(nixieEvent);
        }
        return nixieEvents;
    }

    private static EventsRequestObject parseStoredEvents(String eventsJsonObject) {
        return new GsonBuilder().create().fromJson(eventsJsonObject, EventsRequestObject.class);
    }

    private static boolean isSyncDue(AppPreferences appPreferences) {
        // For example, a success at 10000 ms allows the next sync only after 13000 ms.
        return System.currentTimeMillis() - appPreferences.getLastRequestTime() > REQUEST_PAUSE_MILLIS;
    }

    private static EventsRequestObject buildRequest(AppPreferences appPreferences) {
        EventsRequestObject.EventsRequestObjectBuilder requestObjectBuilder = EventsRequestObject.builder();
        requestObjectBuilder.model(DeviceInfo.getModel());
        requestObjectBuilder.activationCode(appPreferences.getActivationString());
        requestObjectBuilder.serial(DeviceInfo.getSerialNumber());
        return requestObjectBuilder.build();
    }

    private static void saveRequest(EventsRequestObject requestObject) {
        String requestString = new GsonBuilder().create().toJson(requestObject);
        new AppPreferences(MyApplication.getAppContext()).setEventsJsonObject(requestString);
    }

    public static void sendEvents() {
        // Set before the request is queued, so syncEvent will not start another upload.
        syncing = true;
        Context context = MyApplication.getAppContext();
        AppPreferences appPreferences = new AppPreferences(context);
        String sentEvents = appPreferences.getEventsJsonObject();
        RequestSender.RequestCallback requestCallback = new RequestSender.RequestCallback() {
            @Override
            public void onSuccess(String s) {
                // Only a successful upload removes the sent events from the queue and restarts the
                // pause window; events saved while it was in flight stay queued.
                removeSentEvents(appPreferences, sentEvents);
                appPreferences.setLastRequestTime(System.currentTimeMillis());
                syncing = false;
            }

            @Override
            public void onError(int errorCode) {
                // On error the stored string and the last request time stay as they were, so the
                // next logged event retries at once.
                syncing = false;
                try {
                    // errorCode holds an HTTP status or 500; if the lookup or logging fails, the
                    // error is only printed.
                    String errorMessage = context.getString(ErrorMessages.getHttpErrorRes(errorCode));
                    LogStore.logEvent(context, errorMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Sends the string that was saved, not an in-memory object.
        RequestSender.sendStatistic(sentEvents, requestCallback);
    }

    /**
     * Keeps only the events saved after sentEvents, and clears the string when there are none. A
     * face_detected merged into the last sent event since then stays, with only its new count.
     */
    private static void removeSentEvents(AppPreferences appPreferences, String sentEvents) {
        String storedEvents = appPreferences.getEventsJsonObject();
        if (storedEvents == null || storedEvents.equals(sentEvents)) {
            appPreferences.setEventsJsonObject(null);
            return;
        }
        List<NixieEvent> sent = parseStoredEvents(sentEvents).getEvents();
        EventsRequestObject requestObject = parseStoredEvents(storedEvents);
        List<NixieEvent> events = requestObject.getEvents();
        int firstUnsent = sent.size();
        NixieEvent lastSent = sent.get(firstUnsent - 1);
        if (!events.get(firstUnsent - 1).equals(lastSent)) {
            firstUnsent--;
            NixieEvent merged = events.get(firstUnsent);
            merged.setEventCount(merged.getEventCount() - lastSent.getEventCount());
        }
        requestObject.setEvents(events.subList(firstUnsent, events.size()));
        saveRequest(requestObject);
    }
}
