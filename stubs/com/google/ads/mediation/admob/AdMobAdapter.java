package com.google.ads.mediation.admob;

/** Stand-in for the AdMob mediation adapter (ads SDK not served): a type name only. */
public final class AdMobAdapter {
}
