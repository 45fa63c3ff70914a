// Stand-in for the ad SDK's ad listener (not rebuilt here).
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Called when an ad closes; no ad ever shows here. */
    public void onAdClosed() {
    }
}
