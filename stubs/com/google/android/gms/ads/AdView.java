package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for the banner ad view (ads SDK not served): an empty view that loads nothing. */
public class AdView extends View {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize size) {
    }

    public void loadAd(AdRequest request) {
    }
}
