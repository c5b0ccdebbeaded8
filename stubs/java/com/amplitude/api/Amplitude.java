/*
 * Stand-in for the Amplitude analytics SDK (not served here): keeps the API key and the logged events
 * in memory and sends nothing.
 */
package com.amplitude.api;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Amplitude {
    private static final Amplitude INSTANCE = new Amplitude();

    public final List<String> events = new ArrayList<>();
    public final List<JSONObject> eventProperties = new ArrayList<>();
    public String apiKey;
    public boolean foregroundTracking;

    public static Amplitude getInstance() {
        return INSTANCE;
    }

    public synchronized Amplitude initialize(Context context, String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public Amplitude enableForegroundTracking(Application application) {
        foregroundTracking = true;
        return this;
    }

    public void logEvent(String event) {
        logEvent(event, null);
    }

    public synchronized void logEvent(String event, JSONObject properties) {
        events.add(event);
        eventProperties.add(properties);
    }
}
