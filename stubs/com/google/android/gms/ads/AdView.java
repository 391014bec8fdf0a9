/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: no network, no ads shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner's place in the layout, 50dp high like a phone's smart banner; it loads nothing. */
public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Only keeps the request. The SDK's loadAd fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
        this.request = request;
    }
}
