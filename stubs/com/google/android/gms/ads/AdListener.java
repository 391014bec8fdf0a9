/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: no network, no ads shown.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
