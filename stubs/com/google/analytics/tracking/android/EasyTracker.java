/*
 * Stand-in for the Google Analytics v3 EasyTracker: one Tracker for the app, which logs hits.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {
    private static EasyTracker instance;

    /**
     * Ignores the context; the SDK configures the tracker from it.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) instance = new EasyTracker();
        return instance;
    }
}
