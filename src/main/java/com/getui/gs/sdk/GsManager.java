/*
 * Lazily made singleton whose public event and profile methods each pass their arguments straight
 * to one EventReporter static method; it keeps no state besides the instance.
 */
package com.getui.gs.sdk;

import org.json.JSONObject;

/**
 * The app's entry point for custom events and the profile.
 */
public class GsManager {

    private static GsManager instance;

    /**
     * Named to the core service by EventReporter; tells it the broadcast action this SDK listens
     * for.
     */
    public static class SdkInfo {
        /**
         * The action string is a compile-time constant, so code that reads it gets the value
         * inlined when compiled.
         */
        public static final String ACTION = "GS-2.4.0.0";
    }

    public static synchronized GsManager getInstance() {
        if (instance == null) {
            instance = new GsManager();
        }
        return instance;
    }

    public void onEvent(String eventId) {
        // The one-argument onEvent goes to trackEventBegin, while the two-argument form goes to
        // trackTimedEventWithProperties.
        EventReporter.trackEventBegin(eventId);
    }

    public void onEvent(String eventId, JSONObject properties) {
        EventReporter.trackTimedEventWithProperties(eventId, properties);
    }

    public void onBeginEvent(String eventId) {
        EventReporter.trackEventBeginWithProperties(eventId, null);
    }

    public void onBeginEvent(String eventId, JSONObject properties) {
        EventReporter.trackEventBeginWithProperties(eventId, properties);
    }

    public void onEndEvent(String eventId) {
        EventReporter.trackEventEndWithProperties(eventId, null);
    }

    public void onEndEvent(String eventId, JSONObject properties) {
        EventReporter.trackEventEndWithProperties(eventId, properties);
    }

    public void setProfile(JSONObject properties) {
        // Profile properties are handed to trackPageBegin.
        EventReporter.trackPageBegin(properties);
    }
}
