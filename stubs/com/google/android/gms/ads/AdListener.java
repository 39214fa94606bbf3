/*
 * Stand-in for the ad service's listener, with only the members that this app calls. There is
 * no ad service here: see InterstitialAd.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
