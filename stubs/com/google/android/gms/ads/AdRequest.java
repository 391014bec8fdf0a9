/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: no network, no ads shown.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
