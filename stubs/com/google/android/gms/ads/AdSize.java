package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the banner size of the ads SDK (not served). */
public final class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
