package com.google.android.ump;

import android.content.Context;

/** Stand-in for the consent SDK entry point (not served): no consent service, so no information. */
public final class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return null;
    }
}
