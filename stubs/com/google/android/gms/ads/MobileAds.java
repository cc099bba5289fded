package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Mobile Ads SDK (not served; the app's ad path is never taken): does nothing. */
public final class MobileAds {
    public interface OnInitializationCompleteListener {
        void onInitializationComplete(Object status);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
