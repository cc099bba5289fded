package com.google.android.gms.ads;

import android.os.Bundle;

/** Stand-in for an ad request of the ads SDK (not served): carries nothing. */
public final class AdRequest {
    public static final class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
