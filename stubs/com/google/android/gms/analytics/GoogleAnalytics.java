/*
 * Stand-in for Google Analytics, which cannot be had here: it sends nothing and keeps the hits.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Ignores configResId, which the library reads.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
