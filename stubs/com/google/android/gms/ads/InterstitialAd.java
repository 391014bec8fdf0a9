/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: no network, no ads shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * loadAd marks the ad loaded and reports onAdLoaded; show on a loaded ad counts it as shown, then
 * reports onAdClosed, as a closed ad does.
 */
public class InterstitialAd {
    private static int shownCount = 0;
    private String adUnitId;
    private AdListener listener = new AdListener() {
    };
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    /** How many interstitials have been shown in this process. */
    public static int getShownCount() {
        return shownCount;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        // Calls onAdLoaded at once, unlike the SDK, which loads asynchronously.
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        shownCount++;
        listener.onAdClosed();
    }
}
