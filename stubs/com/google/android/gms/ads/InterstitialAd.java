// Stand-in for the ad SDK's interstitial ad (not rebuilt here): no ad ever loads, so isLoaded()
// answers false and callers go on at once.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    /** Sets the listener told when an ad closes. */
    public void setAdListener(AdListener listener) {
    }

    /** Whether an ad is loaded: never here. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
