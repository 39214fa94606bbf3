/*
 * Stand-in for the ad service's interstitial ad, with only the members that this app calls.
 * There is no ad service here: every load fails, so no ad is ever loaded or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Fails at once, inside loadAd. The real ad reports its result later.
        adListener.onAdFailedToLoad(0);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
