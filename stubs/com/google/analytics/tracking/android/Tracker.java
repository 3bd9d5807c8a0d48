/*
 * Stand-in for the Google Analytics v3 tracker (com.google.analytics.tracking.android), which is
 * not served by any registry: it keeps the fields set and logs each hit instead of sending it.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<String, String>();

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        Log.d("Analytics", "hit (not sent): " + hit);
    }
}
