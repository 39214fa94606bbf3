/*
 * Stand-in for the ad service's request, with only the members that this app calls. There is no
 * ad service here: see InterstitialAd.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
