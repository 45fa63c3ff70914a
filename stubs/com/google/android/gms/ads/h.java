// Stand-in for the ad SDK's interstitial ad (not rebuilt here): no ad ever loads, so "is loaded"
// answers false and callers go on at once.
package com.google.android.gms.ads;

import android.content.Context;

public final class h {
    public final Interstitial a = new Interstitial();

    public h(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Loads an ad for the request. */
    public void a(d_2 request) {
    }

    /** Sets the listener told when an ad closes. */
    public void a(b_2 listener) {
    }

    public static final class Interstitial {
        /** Whether an ad is loaded: never here. */
        public boolean a() {
            return false;
        }

        /** Shows the loaded ad. */
        public void c() {
        }
    }
}
