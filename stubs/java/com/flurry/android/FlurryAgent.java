// Stand-in for Flurry analytics (not served by any registry here; an analytics service is not rebuilt):
// the calls the app makes, each only written to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "start session " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "end session");
    }

    public static void setUserId(String userId) {
        Log.d(TAG, "user " + userId);
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, eventId + " " + parameters);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.d(TAG, eventId + " " + parameters + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String eventId) {
        Log.d(TAG, "end " + eventId);
    }

    public static void endTimedEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, "end " + eventId + " " + parameters);
    }
}
